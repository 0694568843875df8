/*
 * Holds one visual-programming project in memory and answers the canvas's queries about it.
 * parsingJson builds it from a project map plus shared config and style maps in a fixed order:
 * line styles, canvas config, controls (then control positions), ports, lines, RFID cards, and
 * finally the id counter. Controls form parent chains through mainId, and ports and lines refer to
 * controls by id, so most query methods are linear scans joining these lists by id. Hit tests pick
 * the topmost match by walking a ViewGroup's children against per-control tags. Input, output and
 * speed controls can be rendered as text script commands.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model.RfidCardModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Build instances with parsingJson so the styles and derived positions are filled in. Add or
 * remove ports only through addPortModel and removePortModel, which keep portsList, inputPortsList
 * and outputPortsList in step and update the owning control's XPXS.
 */
public class VPProjectModel {

    // 创建日期
    private String creationDate;
    // 修改日期
    public String modDate;
    // 版本
    public String version;
    // 工程文件的名称
    public String name;
    // 宽
    public float width;
    // 高
    public float height;
    // X Y
    public PointF point;

    // 控件实际数据
    public List<VPProjectControlModel> controlsList = new ArrayList<>();
    // 连接线实际数据
    public List<VPProjectLineModel> linesList = new ArrayList<>();
    // 端口
    public List<VPProjectPortModel> portsList = new ArrayList<>();
    // 输入端口
    public List<VPProjectPortModel> inputPortsList = new ArrayList<>();
    // 输出端口
    public List<VPProjectPortModel> outputPortsList = new ArrayList<>();

    // RFID卡片
    public List<RfidCardModel> rfidCardsList = new ArrayList<>();

    // 当前最大的控件、连接线id
    public int controlIdIndex;

    /**
     * Line styles for the canvas, filled only by parsingJson. Colors are ARGB ints and stay 0 when
     * the style has no line_color. Thicknesses are multiplied by screen density, so they are
     * already in pixels.
     */
    private int controlLineColor;
    private float controlLineThickness;
    private int controlLineSelectColor;
    private float controlLineSelectThickness;

    private int controlsGroupLineColor;
    private float controlsGroupLineSelectThickness;

    private int connectionLineColor;
    private float connectionLineThickness;
    private int connectionLineSelectColor;
    private float connectionLineSelectThickness;

    private int adsorptionLineColor;
    private float adsorptionLineThickness;


    // 通过Json 解析工程文件
    public static VPProjectModel parsingJson(Map jsonMap, Map configMap, Map styleMap) {
        VPProjectModel model = new VPProjectModel();
        float density = VPService.sharedInstance().density;

        // line_style
        Map lineStyleMap = (Map) configMap.get("line_style");

        // control
        Map controlLineStyleMap = (Map) styleMap.get(lineStyleMap.get("control"));
        String controlLineColorStr = (String) controlLineStyleMap.get("line_color");
        if (controlLineColorStr != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
            // aborts the whole parse.
            model.controlLineColor = Color.parseColor(controlLineColorStr);
        }
        model.controlLineThickness = GlobalTools.objectToFloat(controlLineStyleMap.get("line_thickness")) * density;
        // control_select
        Map controlLineSelectStyleMap = (Map) styleMap.get(lineStyleMap.get("control_select"));
        String controlLineSelectColorStr = (String) controlLineSelectStyleMap.get("line_color");
        if (controlLineSelectColorStr != null) {
            model.controlLineSelectColor = Color.parseColor(controlLineSelectColorStr);
        }
        model.controlLineSelectThickness = GlobalTools.objectToFloat(controlLineSelectStyleMap.get("line_thickness")) * density;
        // controls_group
        Map controlsGroupLineStyleMap = (Map) styleMap.get(lineStyleMap.get("controls_group"));
        String controlsGroupLineColorStr = (String) controlsGroupLineStyleMap.get("line_color");
        if (controlsGroupLineColorStr != null) {
            model.controlsGroupLineColor = Color.parseColor(controlsGroupLineColorStr);
        }
        // The controls_group style feeds controlsGroupLineSelectThickness; there is no separate
        // selected style for groups.
        model.controlsGroupLineSelectThickness = GlobalTools.objectToFloat(controlsGroupLineStyleMap.get("line_thickness")) * density;

        // connection
        Map connectionLineStyleMap = (Map) styleMap.get(lineStyleMap.get("connection"));
        String cLineColorStr = (String) connectionLineStyleMap.get("line_color");
        if (cLineColorStr != null) {
            model.connectionLineColor = Color.parseColor(cLineColorStr);
        }
        model.connectionLineThickness = GlobalTools.objectToFloat(connectionLineStyleMap.get("line_thickness")) * density;
        // connection_select
        Map connectionLineSelectStyleMap = (Map) styleMap.get(lineStyleMap.get("connection_select"));
        String connectionLineSelectColorStr = (String) connectionLineSelectStyleMap.get("line_color");
        if (connectionLineSelectColorStr != null) {
            model.connectionLineSelectColor = Color.parseColor(connectionLineSelectColorStr);
        }
        model.connectionLineSelectThickness = GlobalTools.objectToFloat(connectionLineSelectStyleMap.get("line_thickness")) * density;

        // adsorption
        Map adsorptionLineStyleMap = (Map) styleMap.get(lineStyleMap.get("adsorption"));
        String adsorptionLineColorStr = (String) adsorptionLineStyleMap.get("line_color");
        if (adsorptionLineColorStr != null) {
            model.adsorptionLineColor = Color.parseColor(adsorptionLineColorStr);
        }
        model.adsorptionLineThickness = GlobalTools.objectToFloat(adsorptionLineStyleMap.get("line_thickness")) * density;


        // config
        Map projectConfigMap = (Map) jsonMap.get("config");
        model.name = (String) projectConfigMap.get("name");
        // Width and height are kept in the file's units, while x and y below are scaled by
        // density.
        model.width = GlobalTools.objectToFloat(projectConfigMap.get("width"));
        model.height = GlobalTools.objectToFloat(projectConfigMap.get("height"));
        model.point = new PointF(GlobalTools.objectToFloat(projectConfigMap.get("x")) * density, GlobalTools.objectToFloat(projectConfigMap.get("y")) * density);
        model.version = (String) projectConfigMap.get("version");
        model.creationDate = (String) projectConfigMap.get("creation_date");
        model.modDate = (String) projectConfigMap.get("mod_date");


        // Control
        List<Map> csJsonList = (List<Map>) jsonMap.get("cs");
        List<VPProjectControlModel> controlsList = new ArrayList<>();
        if (csJsonList != null && csJsonList.size() > 0) {
            for (Map cJson : csJsonList) {
                // Each control receives the project model under construction, so it can read the
                // line styles set above.
                VPProjectControlModel cModel = VPProjectControlModel.parsingJson(cJson, configMap, styleMap, model);
                controlsList.add(cModel);
            }

            // 反复计算连接控件的位置 直到没有需要再计算的控件
            boolean isNeedCalculate;
            // Connected controls take their positions from other controls, which may not be placed
            // yet. Whole passes repeat while any calculateXYWithList call returns true and stop
            // after the first pass where none does.
            do {
                isNeedCalculate = false;
                for (VPProjectControlModel cModel : controlsList) {
                    if (cModel.isNeedCalculateConnect) {
                        if (cModel.calculateXYWithList(controlsList)) {
                            isNeedCalculate = true;
                        }
                    }
                }
            } while (isNeedCalculate);

            // Only replaced when the file has controls; otherwise the field keeps its empty
            // initial list.
            model.controlsList = controlsList;
        }

        // Port
        List<Map> portsJsonList = (List<Map>) jsonMap.get("ports");
        if (portsJsonList != null && portsJsonList.size() > 0) {
            for (Map pJson : portsJsonList) {
                VPProjectPortModel portModel = VPProjectPortModel.parsingJson(pJson);

                // Ports come after controls because changePortModel looks up the owning control to
                // set its XPXS label and connect style. The change runs before the port is added
                // to the lists.
                model.changePortModel(portModel);
                model.addPortModel(portModel);
            }
        }


        // Line
        List<Map> lsJsonList = (List<Map>) jsonMap.get("ls");
        if (lsJsonList != null && lsJsonList.size() > 0) {
            List<VPProjectLineModel> linesList = new ArrayList<>();
            for (Map lJson : lsJsonList) {
                VPProjectLineModel lModel = VPProjectLineModel.parsingJson(lJson);
                // Paths are computed from the local controls list, which is the same list as
                // model.controlsList when the file has controls and an empty list otherwise.
                lModel.calculatePath(controlsList, true);
                linesList.add(lModel);
            }
            model.linesList = linesList;
        }

        // RFID
        List<Map> rsJsonList = (List<Map>) jsonMap.get("rs");
        if (rsJsonList != null && rsJsonList.size() > 0) {
            List<RfidCardModel> rfidCardsList = new ArrayList<>();
            for (Map rsJson : rsJsonList) {
                rfidCardsList.add(RfidCardModel.parsingJson(rsJson));
            }
            model.rfidCardsList = rfidCardsList;
        }

        model.controlIdIndex = model.calculateControlMaxId();
        return model;
    }

    public void setCreationDateStr(String dataStr) {
        this.creationDate = dataStr;
    }

    // 通过控件ID 获取控件及下级控件 当前控件放入第一位
    public List<VPProjectControlModel> controlToGroup(VPProjectControlModel controlModel) {
        // Returns the control followed by every descendant reached through mainId, level by level.
        // If control 1 has children 2 and 3, and 4 has mainId 2, the passes add 2 and 3, then 4,
        // then find nothing and stop.
        List<VPProjectControlModel> controlsList = new ArrayList<>();
        controlsList.add(controlModel);

        List<Integer> downIdsList = new ArrayList<>();
        downIdsList.add(controlModel.getCId());

        // Each pass looks only for children of the ids found in the previous pass. The inner break
        // stops a control from being added twice in one pass.
        boolean isLoop = true;
        while (isLoop) {
            isLoop = false;

            List<Integer> tDownIdsList = new ArrayList<>(downIdsList);
            downIdsList = new ArrayList<>();
            
            for (VPProjectControlModel model : this.controlsList) {
                for (Number number : tDownIdsList) {
                    if (model.getMainId() == number.intValue()) {
                        downIdsList.add(model.getCId());
                        controlsList.add(model);
                        isLoop = true;
                        break;
                    }
                }
            }
        }

        // A control with no descendants yields null, not a one-element list.
        if (controlsList.size() <= 1) {
            controlsList = null;
        }
        return controlsList;
    }

    // 通过控件获取和控件相关的所有连接线 和控件的id序列
    public Map<String, Object> controlToLines(VPProjectControlModel controlModel) {
        // Keeps the order of this.linesList, not the order of the control's own line ids.
        List<VPProjectLineModel> linesList = new ArrayList<>();
        for (VPProjectLineModel lModel : this.linesList) {
            for (Number number : controlModel.linesList) {
                if (lModel.getLId() == number.intValue()) {
                    linesList.add(lModel);
                    break;
                }
            }
        }

        // Null when the control has no lines. Otherwise "lines" holds the lines and "cIds" holds
        // only this control's id.
        Map<String, Object> map = null;
        if (linesList.size() > 0) {
            map =  new HashMap<>();
            map.put("lines", linesList);

            List<Integer> cIdsArray = new ArrayList<>();
            cIdsArray.add(controlModel.getCId());
            map.put("cIds", cIdsArray);
        }
        return map;
    }

    // 通过控件of控件组 获取和控件相关的所有连接线 和控件的id序列
    public Map<String, Object> controlsToLines(List<VPProjectControlModel> controlsList) {
        if (this.linesList == null || this.linesList.size() == 0) {
            return null;
        }

        // Both lists grow together: cIds[i] is the group control that owns lines[i]. A line shared
        // by two group members therefore appears twice, once per owner.
        List<VPProjectLineModel> linesList = new ArrayList<>();
        List<Integer> controlsIdsList = new ArrayList<>();
        for (VPProjectControlModel cModel : controlsList) {
            if (cModel.linesList != null && cModel.linesList.size() > 0) {
                for (VPProjectLineModel lModel : this.linesList) {
                    for (Number number : cModel.linesList) {
                        if (lModel.getLId() == number.intValue()) {
                            linesList.add(lModel);
                            controlsIdsList.add(cModel.getCId());
                            break;
                        }
                    }
                }
            }
        }

        // Null when the project has no lines or no group member references one.
        Map<String, Object> map = null;
        if (linesList.size() > 0) {
            map = new HashMap<>();
            map.put("lines", linesList);
            map.put("cIds", controlsIdsList);
        }
        return map;
    }

    // 通过控件 获取主控件以及所有主控件为 当前控件的 列表
    public List<VPProjectControlModel> controlToAdsorptionGroup(VPProjectControlModel controlModel) {
        // The parent, when mainId is above 0, goes first, followed by every direct child (controls
        // whose mainId is this control's id). Null when there are neither.
        List<VPProjectControlModel> mList = new ArrayList<>();

        if (controlModel.getMainId() > 0) {
            mList.add(VPTools.idToControlModel(this.controlsList, controlModel.getMainId()));
        }
        int cId = controlModel.getCId();

        for (VPProjectControlModel model : this.controlsList) {
            if (model.getMainId() == cId) {
                mList.add(model);
            }
        }

        if (mList.size() <= 0) {
            mList = null;
        }
        return mList;
    }

    // 通过控件of控件组 获取与组外控件的吸附关系 当前没有顺序
    public Map<String, Object> controlsToAdsorptionGroup(List<VPProjectControlModel> controlsList) {
        // Parallel lists: array[i] is a group member and otherArray[i] is the outside control it
        // is attached to.
        List<VPProjectControlModel> mList = new ArrayList<>();
        List<VPProjectControlModel> otherList = new ArrayList<>();

        // 看主控件是否在列表中
        for (VPProjectControlModel controlModel : controlsList) {
            if (controlModel.getMainId() > 0) {
                boolean isOutside = true;
                for (VPProjectControlModel tControlModel : controlsList) {
                    if (controlModel.getMainId() == tControlModel.getCId()) {
                        isOutside = false;
                    }
                }

                if (isOutside) {
                    mList.add(controlModel);
                    otherList.add(VPTools.idToControlModel(this.controlsList, controlModel.getMainId()));
                }
            }
        }

        // 看子控件是否在列表中
        for (VPProjectControlModel model : this.controlsList) {
            for (VPProjectControlModel controlModel : controlsList) {
                if (model.getMainId() == controlModel.getCId()) {
                    boolean isOutside = true;
                    for (VPProjectControlModel tControlModel : controlsList) {
                        if (model.getCId() == tControlModel.getCId()) {
                            isOutside = false;
                        }
                    }

                    if (isOutside) {
                        mList.add(controlModel);
                        otherList.add(model);
                    }
                }
            }
        }

        // Null when no member is attached to anything outside the group.
        Map<String, Object> map = null;
        if (otherList.size() > 0) {
            map = new HashMap<>();
            map.put("array", mList);
            map.put("otherArray", otherList);
        }
        return map;
    }

    // 通过触摸点获取control
    public VPProjectControlModel pointToControl(PointF point, ViewGroup superView) {
        return pointToControl(point, controlsList, superView);
    }

    /**
     * A control's hit box is its frame shifted by its view frame's left and top. With no
     * superView, the first hit in list order is returned.
     */
    public VPProjectControlModel pointToControl(PointF point, List<VPProjectControlModel> controls, ViewGroup superView) {
        List<VPProjectControlModel> controlsList = new ArrayList<>();
        for (VPProjectControlModel model : controls) {
            RectF frame = new RectF(model.getFrame());
            frame.offset(model.viewFrame.left, model.viewFrame.top);
            if (VPTools.RectContainsPoint(frame, point)) {

                if (superView == null) {
                    return model;
                } else {
                    controlsList.add(model);
                }
            }
        }

        // With a superView, children are walked from last to first, so the view drawn on top wins.
        // Each child's tag is matched against ControlViewTag of every hit candidate. Every child
        // examined before a match must carry an Integer tag for the unboxing cast.
        if (controlsList.size() > 0) {
            VPProjectControlModel model;

            int tag;
            for (int i = superView.getChildCount() - 1; i >= 0; i--) {
                View view = superView.getChildAt(i);
                tag = (int) view.getTag();

                for (Iterator<VPProjectControlModel> iterator = controlsList.iterator(); iterator.hasNext();) {
                    model = iterator.next();
                    if (VPProjectControlModel.ControlViewTag(model.getCId()) == tag) {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    // 通过触摸点获取 xpxs 的 control
    public VPProjectControlModel pointToXpxsControl(PointF point, ViewGroup superView) {
        // Only connection-line controls are considered, and their viewFrame is tested directly
        // without the offset pointToControl applies. The topmost choice then works the same way as
        // in pointToControl.
        List<VPProjectControlModel> controlsList = new ArrayList<>();
        for (VPProjectControlModel model : this.controlsList) {

            if (model.getIsConnectionLine()) {
                if (VPTools.RectContainsPoint(model.viewFrame, point)) {

                    if (superView == null) {
                        return model;
                    } else {
                        controlsList.add(model);
                    }
                }
            }
        }

        if (controlsList.size() > 0) {
            VPProjectControlModel model;

            int tag;
            for (int i = superView.getChildCount() - 1; i >= 0; i--) {
                View view = superView.getChildAt(i);
                tag = (int) view.getTag();

                for (Iterator<VPProjectControlModel> iterator = controlsList.iterator(); iterator.hasNext();) {
                    model = iterator.next();
                    if (VPProjectControlModel.ControlViewTag(model.getCId()) == tag) {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    // 通过触摸点获取line
    public VPProjectLineModel pointToLine(PointF point, ViewGroup superView) {
        // The touch box is a square of 2 × lineW centered on the point. At density 2, lineW is 36
        // and the box is 72 pixels wide.
        final float lineW = 18 * VPService.sharedInstance().density;    // 灵敏度
        RectF touchFrame = new RectF(0, 0, lineW * 2, lineW * 2);
        touchFrame.offsetTo(point.x - lineW, point.y - lineW);

        List<VPProjectLineModel> linesList;
        if (this.linesList != null && this.linesList.size() > 0) {
            linesList = new ArrayList<>();
            for (VPProjectLineModel line : this.linesList) {
                if (!line.isCantSelect) {
                    // A cheap bounding-frame test first. Then the box is shifted into the line's
                    // own coordinates, because the path is measured relative to line.frame's
                    // top-left.
                    if (VPTools.RectIntersectsRect(touchFrame, line.frame)) {
                        RectF currentFrame = new RectF(touchFrame);
                        currentFrame.offset(- line.frame.left, - line.frame.top);

                        PathMeasure mPathMeasure = new PathMeasure(line.getPath(), false);
                        float[] pos = new float[] {0, 0};
                        // The path is sampled every 2 × lineW up to length + lineW, so the far end
                        // is usually reached. With lineW 36 and length 130, samples fall at 0, 72
                        // and 144, and getPosTan pins 144 to the end of the path.
                        float length = mPathMeasure.getLength() + lineW;
                        for (int i = 0; i < length; i += lineW * 2) {
                            pos[0] = 0f;
                            pos[1] = 0f;
                            mPathMeasure.getPosTan(i, pos, null);

                            if (VPTools.RectContainsPoint(currentFrame, new PointF(pos[0], pos[1]))) {
                                // A line is added once per sample inside the box, so it can appear
                                // several times. This does not change the result, since the first
                                // match wins.
                                linesList.add(line);
                            }
                        }
                    }
                }
            }

            if (linesList.size() > 0) {
                VPProjectLineModel model;

                int tag;
                // Line views are tagged with the same ControlViewTag function applied to the line
                // id. Children without a tag count as 0 here instead of failing the cast.
                // superView must not be null once a line is hit.
                for (int i = superView.getChildCount() - 1; i >= 0; i--) {
                    View view = superView.getChildAt(i);
                    tag = 0;
                    if (view.getTag() != null) {
                        tag = (int) view.getTag();
                    }

                    for (Iterator<VPProjectLineModel> iterator = linesList.iterator(); iterator.hasNext();) {
                        model = iterator.next();
                        if (VPProjectControlModel.ControlViewTag(model.getLId()) == tag) {
                            return model;
                        }
                    }
                }
            }
        }
        return null;
    }

    // 通过端口 获取使用该端口的输入输出控件
    public List<VPProjectControlModel> portChangeInputAndOutputControls(VPProjectPortModel portModel) {
        // Only READ and PERFORM controls carry a port. A control matches when its portId parameter
        // equals the port's id. Returns an empty list, never null.
        List<VPProjectControlModel> changeList = new ArrayList<>();

        for (VPProjectControlModel model : controlsList) {
            switch (model.controlTypeStyle) {
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM:

                    if (GlobalTools.objectToInt(model.parametersMap.get("portId")) == portModel.getPId()) {
                        changeList.add(model);
                    }
                    break;
            }
        }
        return changeList;
    }

    // 通过 control 和 xpxsIndex 获取对应 对应控件的 端口控件
    public VPProjectControlModel controlAndXpxsToControl(VPProjectControlModel controlModel, int xpxsId) {
        // Returns the direct child of controlModel attached at the given XPXS, which is the same
        // search as mainIdToControl with controlModel's id.
        if (controlModel != null) {
            int mainId = controlModel.getCId();

            for (VPProjectControlModel model : controlsList) {
                if (model.getMainId() == mainId) {
                    if (model.getMainXpxsId() == xpxsId) {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    // 通过 control 和 xpxsIndex 获取对应 连接控件 的 控件列表
    public List<VPProjectControlModel> controlAndXpxsToConnectionControls(VPProjectControlModel controlModel, int xpxsId) {
        if (controlModel == null) {
            return null;
        }

        int mainId = controlModel.getCId();
        List<VPProjectControlModel> controlsList = new ArrayList<>();

        // Every id in the control's linesList must exist in this.linesList, since the looked-up
        // line is used without a null check.
        for (Integer lIdNumber : controlModel.linesList) {
            VPProjectLineModel lineModel = idToLineModel(lIdNumber);
            int connectionId = 0;

            // The control may sit at either end of a line. The XPXS is compared on the control's
            // own side, and the other end's id is taken. An id of 0 means the line did not match.
            if (lineModel.getOneId() == mainId && lineModel.getXpxsOne() == xpxsId) {
                connectionId = lineModel.getTwoId();
            } else if (lineModel.getTwoId() == mainId && lineModel.getXpxsTwo() == xpxsId) {
                connectionId = lineModel.getOneId();
            }

            if (connectionId > 0) {
                controlsList.add(VPTools.idToControlModel(this.controlsList, connectionId));
            }
        }

        // Null when no line at this XPXS leads anywhere.
        if (controlsList.size() <= 0) {
            controlsList = null;
        }
        return controlsList;
    }

    // 控件 转换为 脚本
    public String controlToScript(VPProjectControlModel control, boolean isDivided) {
        StringBuffer scriptMStr = new StringBuffer();
        switch (control.controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ: // 输入控件
                scriptMStr.append(inputOrOutputParametersToScript(control.parametersMap, true));
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM: // 输出控件
                scriptMStr.append(inputOrOutputParametersToScript(control.parametersMap, false));
                break;
            // Speed control: "S" followed by the value. With isDivided the value must be an
            // integer string and is divided by 10 with truncation, so "75" becomes "S 7". Other
            // control types give an empty string.
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE: // 速度控件
                scriptMStr.append("S");
                String valueStr = (String) control.parametersMap.get("value");

                if (isDivided) {
                    int value = Integer.parseInt(valueStr);
                    valueStr = "" + value / 10;
                }

                scriptMStr.append(" " + valueStr);
                break;
        }
        return scriptMStr.toString();
    }

    /**
     * Builds "RE-P xpxsId sensorStyle readStyle" for input or "PE-P xpxsId sensorStyle perform
     * parameter" for output. Missing or empty fields become "0", so a port with XPXS 2 and sensor
     * style 5 and no readStyle gives "RE-P 2 5 0".
     */
    public String inputOrOutputParametersToScript(Map parametersMap, boolean isInput) {
        StringBuffer scriptMStr = new StringBuffer();

        if (isInput) {
            // RE-P xpxsId 传感器类型 读取方式
            scriptMStr.append("RE-P");
            int portId = GlobalTools.objectToInt(parametersMap.get("portId"));
            // portId must name an existing port, because the result of idToPortModel is
            // dereferenced directly.
            VPProjectPortModel portModel = this.idToPortModel(portId);
            int sensorStyle = DataModel.sensorStyleStrToStyle(portModel.sensorStyleStr);

            scriptMStr.append(" " + portModel.getXpxsId() + " " + sensorStyle);

            String readStyle = (String) parametersMap.get("readStyle");
            if (readStyle == null || readStyle.length() == 0) {
                readStyle = "0";
            }
            scriptMStr.append(" " + readStyle);
        } else {
            // PE-P xpxsId 传感器类型 输出内容 输入参数
            scriptMStr.append("PE-P");
            int portId = GlobalTools.objectToInt(parametersMap.get("portId"));
            VPProjectPortModel portModel = this.idToPortModel(portId);
            int sensorStyle = DataModel.sensorStyleStrToStyle(portModel.sensorStyleStr);

            scriptMStr.append(" " + portModel.getXpxsId() + " " + sensorStyle);

            String perform = (String) parametersMap.get("perform");
            if (perform == null || perform.length() == 0) {
                perform = "0";
            }
            scriptMStr.append(" " + perform);

            String parameter = (String) parametersMap.get("parameter");
            if (parameter == null || parameter.length() == 0) {
                parameter = "0";
            }
            scriptMStr.append(" " + parameter);
        }


        return scriptMStr.toString();
    }

    // 通过Id 获取 线
    public VPProjectLineModel idToLineModel(int lId) {
        // Linear scan that returns the first line with this id, or null.
        for (VPProjectLineModel model : linesList) {
            if (model.getLId() == lId) {
                return model;
            }
        }
        return null;
    }

    // 通过连接线 获取所有的连接控件
    public List<VPProjectControlModel> lineIdToControls(int lId) {
        // Returns an empty list, never null, when no connection control holds the line.
        List<VPProjectControlModel> controlsList = new ArrayList<>();

        // 只有连接控件会加入到连接线中
        for (VPProjectControlModel control : this.controlsList) {
            if (control.getIsConnectionLine()) {
                for (Number number : control.linesList) {
                    if (lId == number.intValue()) {
                        controlsList.add(control);
                        break;
                    }
                }
            }
        }

        return controlsList;
    }

    // 通过 portId 获取 端口Model
    public VPProjectPortModel idToPortModel(int pId) {
        // Linear scan over all ports. Returns null when no port has the id.
        for (VPProjectPortModel model : portsList) {
            if (model.getPId() == pId) {
                return model;
            }
        }

        return null;
    }

    // 通过 端口的主控件ID 和 端口的XPXS ID  获取 端口Model
    public VPProjectPortModel idToPortModelWithControlId(int cId, int xId) {
        // Only finds ports whose stored id was built with the same calculatePortId formula from
        // the control id and XPXS id.
        int pId = VPProjectPortModel.calculatePortId(cId, xId);
        return idToPortModel(pId);
    }

    // 添加 端口Model
    public void addPortModel(VPProjectPortModel portModel) {
        // Every port goes into portsList. Input and output ports are also added to their own list,
        // and ports of other styles appear only in portsList. Duplicates are not checked.
        portsList.add(portModel);

        switch (portModel.getPortStyle()) {
            case VPProjectPortModel.ENUM_VPP_PORT_INPUT:
                inputPortsList.add(portModel);
                break;
            case VPProjectPortModel.ENUM_VPP_PORT_OUTPUT:
                outputPortsList.add(portModel);
                break;
        }
    }

    // 删除 端口Model
    public void removePortModel(VPProjectPortModel portModel) {
        // Removing from a list that does not hold the port leaves that list unchanged, so all
        // three removals can run unconditionally.
        portsList.remove(portModel);

        inputPortsList.remove(portModel);
        outputPortsList.remove(portModel);

        // Undoes changePortModel on the owning control: the XPXS label goes back to the text in
        // the global config's "xpxss" entry with the same id, and the connect style goes back to
        // NO.
        VPProjectControlModel control = VPTools.idToControlModel(controlsList, portModel.getMainId());
        if (control != null) {
            VPProjectXPXSModel xpxsModel = control.idToXpxsModel(portModel.getXpxsId());

            List<Map> xpxsJsonLsit = (List<Map>) ((Map) VPService.sharedInstance().getConfigMap().get(control.getConfig())).get("xpxss");
            for (Map xpxsJson : xpxsJsonLsit) {
                int xId = GlobalTools.objectToInt(xpxsJson.get("id"));
                if (xId == xpxsModel.getXId()) {
                    xpxsModel.textModel.text = (String) xpxsJson.get("text");
                    break;
                }
            }

            xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO;
        }
    }

    // 更新 端口Model
    public void changePortModel(VPProjectPortModel portModel) {
        // Only input and output ports mark their XPXS as connected. The label becomes the first
        // sensor name when the port has one and is left unchanged otherwise.
        switch (portModel.getPortStyle()) {
            case VPProjectPortModel.ENUM_VPP_PORT_INPUT:
            case VPProjectPortModel.ENUM_VPP_PORT_OUTPUT:      // 连接端口

                VPProjectControlModel control = VPTools.idToControlModel(controlsList, portModel.getMainId());
                if (control != null) {
                    VPProjectXPXSModel xpxsModel = control.idToXpxsModel(portModel.getXpxsId());

                    if (portModel.sensorNamesList != null && portModel.sensorNamesList.size() > 0) {
                        xpxsModel.textModel.text = portModel.sensorNamesList.get(0);
                    }
                    xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_DEFAULT;
                }
                break;
        }
    }

    // 检测端口与XPXS是否兼容
    public boolean portXpxsCompat(Context context, VPProjectPortModel portModel) {
        // Returns false either when the owning control is not found or when the port's style or
        // sensor style string is in the XPXS's not-compatible list.
        VPProjectControlModel control = VPTools.idToControlModel(controlsList, portModel.getMainId());
        if (control != null) {
            VPProjectXPXSModel xpxsModel = control.idToXpxsModel(portModel.getXpxsId());

            String portStyleStr = portModel.portStyleStr;
            String sensorStyleStr = portModel.sensorStyleStr;
            for (String notCompat : xpxsModel.getNotCompatList()) {
                if (notCompat.equals(portStyleStr) || notCompat.equals(sensorStyleStr)) {
                    // The error text is taken from the same index in the error list, so the two
                    // lists must be aligned and equal in length.
                    int index = xpxsModel.getNotCompatList().indexOf(notCompat);
                    GlobalMsgView.showErrorMsg(context, xpxsModel.getNotCompatErrortList().get(index));
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    // 根据 主控件Id 和 此控件的XPXSId 得到 控件
    public VPProjectControlModel mainIdToControl(int mainId, int xId) {
        // First control attached to parent mainId at that XPXS, or null.
        for (VPProjectControlModel model : controlsList) {
            if (model.getMainId() == mainId) {
                if (model.getMainXpxsId() == xId) {
                    return model;
                }
            }
        }
        return null;
    }

    // 通过控件Id和XPXSId 取得 连接线
    public VPProjectLineModel controlOneIdToLine(int controlOneId, int xpxsOneId) {
        // Matches only the line's "one" end, so a line where this control is the "two" end is not
        // found.
        for (VPProjectLineModel model : linesList) {
            if (model.getOneId() == controlOneId) {
                if (model.getXpxsOne() == xpxsOneId ) {
                    return model;
                }
            }
        }
        return null;
    }

    // 根据 控件Id 返回 与其相关的 所有端口Model
    public List<VPProjectPortModel> idToPorts(int cId) {
        // Id 0 returns null, consistent with mainId > 0 being the test for "has a parent"
        // elsewhere. Any other id returns a list, possibly empty.
        if (cId == 0) {
            return null;
        }

        List<VPProjectPortModel> portsList = new ArrayList<>();
        for (VPProjectPortModel portModel : this.portsList) {
            if (portModel.getMainId() == cId) {
                portsList.add(portModel);
            }
        }

        return portsList;
    }

    // 通过两个Control 获取对应的 线
    public VPProjectLineModel connectionControlsToLine(VPProjectControlModel controlOne, int xIdOne, VPProjectControlModel controlTwo) {
        // Searches controlOne's lines in both directions: stored as one→two with xIdOne on the
        // first end, or stored as two→one with xIdOne on the second end. The same rule holds as
        // elsewhere: every id in controlOne.linesList must name an existing line.
        if (controlOne == null || controlTwo == null) {
            return null;
        }
        int cIdOne = controlOne.getCId();
        int cIdTwo = controlTwo.getCId();

        for (Integer lIdNumber : controlOne.linesList) {
            VPProjectLineModel model = idToLineModel(lIdNumber);

            if (model.getOneId() == cIdOne && model.getXpxsOne() == xIdOne) {
                if (model.getTwoId() == cIdTwo) {
                    return model;
                }
            } else if (model.getOneId() == cIdTwo && model.getTwoId() == cIdOne) {
                if (model.getXpxsTwo() == xIdOne) {
                    return model;
                }
            }
        }
        return null;
    }

    // 计算出目前最大的控件、连接线的id数
    private int calculateControlMaxId() {
        // Also runs while parsing, after lines are set; both lists are null-checked.
        int maxId = 0;

        if (controlsList != null && controlsList.size() > 0) {
            for (VPProjectControlModel controlModel : controlsList) {
                if (controlModel.getCId() > maxId) {
                    maxId = controlModel.getCId();
                }
            }
        }

        if (linesList != null && linesList.size() > 0) {
            for (VPProjectLineModel lineModel : linesList) {
                if (lineModel.getLId() > maxId) {
                    maxId = lineModel.getLId();
                }
            }
        }

        return maxId;
    }

    public String getCreationDate() {
        return this.creationDate;
    }


    /**
     * Colors come from Color.parseColor and are 0 when the style gave none; thicknesses are
     * already scaled by density.
     */
    public int getControlLineColor() {
        return controlLineColor;
    }
    public float getControlLineThickness() {
        return controlLineThickness;
    }
    public int getControlLineSelectColor() {
        return controlLineSelectColor;
    }
    public float getControlLineSelectThickness() {
        return controlLineSelectThickness;
    }

    public int getControlsGroupLineColor() {
        return controlsGroupLineColor;
    }
    public float getControlsGroupLineSelectThickness() {
        return controlsGroupLineSelectThickness;
    }

    public int getConnectionLineColor() {
        return connectionLineColor;
    }
    public float getConnectionLineThickness() {
        return connectionLineThickness;
    }
    public int getConnectionLineSelectColor() {
        return connectionLineSelectColor;
    }
    public float getConnectionLineSelectThickness() {
        return connectionLineSelectThickness;
    }

    public int getAdsorptionLineColor() {
        return adsorptionLineColor;
    }
    public float getAdsorptionLineThickness() {
        return adsorptionLineThickness;
    }

}
