/*
 * Models one control on the visual programming canvas. parsingJson builds it from a saved project
 * map plus the shared config and style maps, and getJsonMap writes it back in the same shape.
 * Geometry runs in a fixed order: calculateControlSize sizes frame, calculateXPXSsFrameArray lays
 * the xpxs frames along its sides, and calculatePath grows viewFrame around them, moves frame
 * inside it and builds the outline Path. A control with a main link is placed by
 * calculateXYWithControl against its main control, which must have had calculatePath run first;
 * isNeedCalculateConnect marks controls still waiting. adsorption, mainControlsSwap,
 * removeAdsorption and changeControlConfig edit the link ids and connect styles and rebuild
 * geometry.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPProjectControlModel {

    /**
     * Control type codes held in controlTypeStyle; VPTools maps the saved "type" string to and
     * from them, and judgeIsConnectionLine, judgeIsConfigControl and the array-format parameter
     * converter branch on them.
     */
    public final static int ENUM_VPP_CONTROL_TYPE_NO = 0;
    public final static int ENUM_VPP_CONTROL_TYPE_MAIN = 1;
    public final static int ENUM_VPP_CONTROL_TYPE_EXTENSION = 2;
    public final static int ENUM_VPP_CONTROL_TYPE_READ = 3;
    public final static int ENUM_VPP_CONTROL_TYPE_PERFORM = 4;
    public final static int ENUM_VPP_CONTROL_TYPE_RELATIONS = 5;
    public final static int ENUM_VPP_CONTROL_TYPE_IFELSE = 6;
    public final static int ENUM_VPP_CONTROL_TYPE_SWITCH = 7;
    public final static int ENUM_VPP_CONTROL_TYPE_OPERATOR = 8;
    public final static int ENUM_VPP_CONTROL_TYPE_VALUE = 9;
    public final static int ENUM_VPP_CONTROL_TYPE_START = 10;
    public final static int ENUM_VPP_CONTROL_TYPE_EXECUTE = 11;

    /**
     * Outline shapes picked from the style's "shape" string in initControlConfigAndStyle; any
     * string other than "rhomb" or "triangle" gives the square outline.
     */
    public final static int ENUM_VPP_CONTROL_SQUARE = 0;
    public final static int ENUM_VPP_CONTROL_RHOMB = 1;
    public final static int ENUM_VPP_CONTROL_TRIANGLE = 2;

    /**
     * Group codes; parsingJson sets RELATIONS only for the group string "relations" and NO for
     * everything else, and changeControlConfig resets to NO.
     */
    public final static int ENUM_VPP_CONTROL_GROUP_NO = 0;
    public final static int ENUM_VPP_CONTROL_GROUP_RELATIONS = 1;


    /**
     * Id other controls store in their mainId to hang from this one.
     */
    private int cId;
    public int controlTypeStyle;
    /**
     * Key into the shared controls config map; it also selects the style through that config's
     * "style" entry.
     */
    private String config;
    /**
     * Canvas rect of the whole drawn control, rebuilt by calculatePath to include the xpxs
     * overhang and the selected line thickness.
     */
    public RectF viewFrame = new RectF();
    /**
     * Body rect of the control. Between parsing or calculateXYWithControl and calculatePath it
     * holds canvas coordinates; after calculatePath it is local to viewFrame, so canvas position
     * is viewFrame.left + frame.left.
     */
    private RectF frame = new RectF();
    /**
     * Lower bound for the width of a control whose width is not fixed by its style; 0 disables it.
     */
    private float minWidth;
    /**
     * Padding in px added to each side after content sizing; the left and top values also set
     * where the first xpxs frame starts on each side.
     */
    private float increaseLengthLeft;
    private float increaseLengthRight;
    private float increaseLengthTop;
    private float increaseLengthBottom;
    /**
     * Extra start offsets for laying out xpxs frames on the top/bottom (edgeLeft) and left/right
     * (edgeTop) sides.
     */
    private float edgeLeft;
    private float edgeRight;
    private float edgeTop;
    private float edgeBottom;
    /**
     * Colors are only replaced when the style supplies a color string, so a style without one
     * keeps the earlier value.
     */
    private int color;
    private int selectColor;
    /**
     * Corner radius in px for the square outline; 0 gives sharp corners.
     */
    private float roundedCorners;
    private int controlShapeStyle;
    public int controlGroupStyle;
    /**
     * Free-form parameters; the class itself reads "number" (how many repeated xpxs groups to
     * build) and "numbers" (names keyed by xpxs id string).
     */
    public Map<String, Object> parametersMap = new HashMap<>();
    /**
     * Template maps from the config's "number" entry; every repetition adds one xpxs model per
     * template.
     */
    public List<Map> numberMapList = new ArrayList<>();
    /**
     * Text models built from the style, matched by index with the config's default texts and the
     * saved "texts" list.
     */
    public List<VPProjectTextModel> textsList = new ArrayList<>();
    /**
     * Fixed xpxs models from the config come first, then the generated ones; changeControlNumber
     * relies on that order when it keeps or trims the tail.
     */
    public List<VPProjectXPXSModel> xpxssList = new ArrayList<>();
    /**
     * Integer ids read from and written to the saved "lines" list.
     */
    public List<Integer> linesList = new ArrayList<>();

    /**
     * Link to the main control: mainId is its cId, mainXpxsId an xpxs id on the main control,
     * xpxsId an xpxs id on this control. 0 means no link.
     */
    private int mainId;
    private int mainXpxsId;
    private int xpxsId;
    /**
     * Outline built by calculatePath; it stays null until that method has run once.
     */
    private Path path;

    /**
     * Set by parsingJson for controls placed from their main control, and cleared at the start of
     * every calculatePath; while true, controls hanging from this one cannot be placed.
     */
    public boolean isNeedCalculateConnect;
    public boolean isSelect;
    private boolean isConnectionLine;
    /**
     * Changes how calculatePath sorts xpxs models: on config controls every xpxs of type
     * ENUM_VPP_XP is drawn by the rhomb step after the outline.
     */
    private boolean isConfigControl;
    /**
     * The plain thickness sets the gap between joined controls in calculateXYWithControl; the
     * select thickness pads viewFrame in calculatePath so the thicker selected outline still fits.
     */
    private float controlLineThickness;
    private float controlLineSelectThickness;
    /**
     * True when the style gives a positive width or height; calculateControlSize then keeps that
     * side as given instead of sizing it from xpxs frames and texts.
     */
    private boolean isFixedWidth;
    private boolean isFixedHeight;

    /**
     * Used by parsingJson; all sizes are zero and the collections empty until the initialising
     * steps fill them.
     */
    public VPProjectControlModel() {
    }



    // 深度拷贝
    public VPProjectControlModel(VPProjectControlModel needToCopy) {

        // Text and xpxs models are copied one by one through their own copy constructors, but
        // parametersMap, numberMapList and linesList get new containers holding the same elements,
        // so nested maps such as "numbers" are shared with the source. A null or empty source
        // collection leaves this copy's empty default, so a null linesList becomes an empty list
        // here.
        this.cId = needToCopy.cId;
        this.controlTypeStyle = needToCopy.controlTypeStyle;
        if (needToCopy.config != null) this.config = "" + needToCopy.config;
        if (needToCopy.frame != null) this.frame = new RectF(needToCopy.frame);
        if (needToCopy.viewFrame != null) this.viewFrame = new RectF(needToCopy.viewFrame);
        this.minWidth = needToCopy.minWidth;
        this.increaseLengthLeft = needToCopy.increaseLengthLeft;
        this.increaseLengthRight = needToCopy.increaseLengthRight;
        this.increaseLengthTop = needToCopy.increaseLengthTop;
        this.increaseLengthBottom = needToCopy.increaseLengthBottom;
        this.edgeLeft = needToCopy.edgeLeft;
        this.edgeRight = needToCopy.edgeRight;
        this.edgeTop = needToCopy.edgeTop;
        this.edgeBottom = needToCopy.edgeBottom;
        this.color = needToCopy.color;
        this.selectColor = needToCopy.selectColor;
        this.roundedCorners = needToCopy.roundedCorners;
        this.controlShapeStyle = needToCopy.controlShapeStyle;
        this.controlGroupStyle = needToCopy.controlGroupStyle;
        if (needToCopy.parametersMap != null && needToCopy.parametersMap.size() > 0) {
            this.parametersMap = new HashMap<>(needToCopy.parametersMap);
        }
        if (needToCopy.numberMapList != null && needToCopy.numberMapList.size() > 0) {
            this.numberMapList = new ArrayList<>(needToCopy.numberMapList);
        }
        if (needToCopy.textsList != null && needToCopy.textsList.size() > 0) {
            List<VPProjectTextModel> textsList = new ArrayList<>();
            for (VPProjectTextModel textModel : needToCopy.textsList) {
                textsList.add(new VPProjectTextModel(textModel));
            }
            this.textsList = textsList;
        }
        if (needToCopy.xpxssList != null && needToCopy.xpxssList.size() > 0) {
            List<VPProjectXPXSModel> xpxssList = new ArrayList<>();
            for (VPProjectXPXSModel xpxsModel : needToCopy.xpxssList) {
                xpxssList.add(new VPProjectXPXSModel(xpxsModel));
            }
            this.xpxssList = xpxssList;
        }
        if (needToCopy.linesList != null && needToCopy.linesList.size() > 0) {
            this.linesList = new ArrayList<>(needToCopy.linesList);
        }

        this.mainId = needToCopy.mainId;
        this.mainXpxsId = needToCopy.mainXpxsId;
        this.xpxsId = needToCopy.xpxsId;
        // Path's copy constructor gives an independent outline, so recalculating one model's path
        // does not change the other's.
        if (needToCopy.path != null) this.path = new Path(needToCopy.path);
        this.isNeedCalculateConnect = needToCopy.isNeedCalculateConnect;
        this.isSelect = needToCopy.isSelect;
        this.isConnectionLine = needToCopy.isConnectionLine;
        this.isConfigControl = needToCopy.isConfigControl;
        this.controlLineThickness = needToCopy.controlLineThickness;
        this.controlLineSelectThickness = needToCopy.controlLineSelectThickness;
        this.isFixedWidth = needToCopy.isFixedWidth;
        this.isFixedHeight = needToCopy.isFixedHeight;
    }

    /**
     * 解析流程控件数据
     *
     * @param controlMap   流程控件的json数据
     * @param controlsMap  所有控件配置
     * @param controlStyle 控件的样式文件
     * @param projectModel 项目模型
     * @return 数据模型
     */
    public static VPProjectControlModel parsingJson(Map controlMap, Map controlsMap, Map controlStyle, VPProjectModel projectModel) {
        // Steps run in a fixed order: ids and type first, config and parameters before
        // initControlConfigAndStyle, position after it, then texts, xpxs styles and names, and
        // finally geometry.
        VPProjectControlModel model = new VPProjectControlModel();

        // Saved positions and style lengths are multiplied by this density here and divided by it
        // again in getJsonMap.
        float density = VPService.sharedInstance().density;
        // Both thicknesses must be set before calculatePath runs at the end of parsing, since it
        // pads viewFrame with the select thickness.
        model.controlLineThickness = projectModel.getControlLineThickness();
        model.controlLineSelectThickness = projectModel.getControlLineSelectThickness();

        // The type has to be known before the judge methods and before the array-format parameter
        // converter, which branches on controlTypeStyle.
        model.cId = GlobalTools.objectToInt(controlMap.get("id"));
        model.controlTypeStyle = VPTools.controlTypeStrToStyle((String) controlMap.get("type"));
        model.judgeIsConnectionLine();
        model.judgeIsConfigControl();
        // Must be set before initControlConfigAndStyle, which looks the config up in controlsMap.
        model.config = (String) controlMap.get("config");
        // 解析parameters（Map 格式，或旧的数组格式）
        Object parametersObj = controlMap.get("parameters");
        // A Map value is used as it stands, not copied; a List value takes the array-format path
        // that rebuilds parametersMap by control type.
        if (parametersObj instanceof Map) {
            model.parametersMap = (Map) parametersObj;
        } else if (parametersObj instanceof List) {
            model.compatible_2017_3_Parameters((List<List>) parametersObj);
        }
        // 分组
        String group = (String) controlMap.get("group");
        model.controlGroupStyle = ENUM_VPP_CONTROL_GROUP_NO;
        if (group != null && group.equals("relations")) {
            model.controlGroupStyle = ENUM_VPP_CONTROL_GROUP_RELATIONS;

        }

        // These ids are read before the xpxss entry below, because the array-format xpxss
        // converter compares against xpxsId.
        model.mainId = GlobalTools.objectToInt(controlMap.get("main"));
        model.mainXpxsId = GlobalTools.objectToInt(controlMap.get("main_xpxs"));
        model.xpxsId = GlobalTools.objectToInt(controlMap.get("xpxs"));
        // 主控件有连接复属性----需要计算控件位置
        if (model.mainXpxsId > 0) {
            model.isNeedCalculateConnect = true;
        }
        // Numbers in the saved map arrive as doubles and are cut to int, so 7.0 becomes 7.
        List<Double> linesDList = (List<Double>) controlMap.get("lines");
        if (linesDList != null && linesDList.size() > 0) {
            List<Integer> linesIList = new ArrayList<>();
            for (double number : linesDList) {
                linesIList.add((int) number);
            }
            model.linesList = linesIList;
        }

        // 初始化配置
        model.initControlConfigAndStyle(controlsMap, controlStyle, density);

        // 初始化其他数据
        model.frame.offsetTo(GlobalTools.objectToFloat(controlMap.get("x")) * density,
                GlobalTools.objectToFloat(controlMap.get("y")) * density);

        // 解析文本
        List textsList = (List) controlMap.get("texts");
        // Saved texts are matched by index to the models the style created, so the saved list
        // needs at least as many entries. An empty saved string keeps the config's default text; a
        // non-empty one marks the model as project text when it has a project font size.
        if (textsList != null && textsList.size() > 0) {
            for (int i = 0; i < model.textsList.size(); i++) {
                VPProjectTextModel textModel = model.textsList.get(i);
                String text = textsList.get(i).toString();
                if (text.length() > 0) {
                    textModel.text = text;
                    if (textModel.getProjectFontSize() > 0) {
                        textModel.isProject = true;
                    }
                }
            }
        }
        // 解析复属性
        if (model.xpxssList != null && model.xpxssList.size() > 0) {

            // Connect styles come as a map keyed by xpxs id string, or as an array converted by
            // position; with neither, every xpxs keeps its default style, but
            // judgeIsCanSelectAndConfig still runs for each.
            Map<String, String> xpxssMap = null;
            Object xpxssObj = controlMap.get("xpxss");
            if (xpxssObj instanceof Map) {
                xpxssMap = (Map) xpxssObj;
            } else if (xpxssObj instanceof List) {
                xpxssMap = model.compatible_2017_3_XpxssConnectStyle((List<String>) xpxssObj);
            }
            for (int i = 0; i < model.xpxssList.size(); i++) {
                VPProjectXPXSModel xpxsModel = model.xpxssList.get(i);
                if (xpxssMap != null) {
                    xpxsModel.setXpxsConnectStyle(xpxssMap.get("" + xpxsModel.getXId()));
                }
                xpxsModel.judgeIsCanSelectAndConfig(model);
            }
        }

        // 终端控件名字赋值
        Map<String, Map> numbersMap = (Map<String, Map>) model.parametersMap.get("numbers");
        if (numbersMap != null) {
            // 替换终端文本
            for (String key : numbersMap.keySet()) {
                VPProjectXPXSModel xpxs = model.idToXpxsModel(Integer.parseInt(key));
                if (xpxs != null) {
                    xpxs.textModel.text = (String) numbersMap.get(key).get("name");
                }
            }
        }

        // Size comes first because calculateXPXSsFrameArray reads frame's width and height, and
        // the path needs both.
        model.calculateControlSize();
        model.calculateXPXSsFrameArray();
        if (!model.isNeedCalculateConnect) {
            model.calculatePath();
        }

        return model;
    }

    /**
     * 计算位置
     *
     * @param modelsArray 所有模型的数组
     * @return 主控件尚需计算连接时返回true（此时不计算本控件位置）
     */
    public boolean calculateXYWithList(List<VPProjectControlModel> modelsArray) {
        // Looks up the main control by mainId and places this control from it; the returned flag
        // tells the caller to try again after the main control is placed.
        VPProjectControlModel mainModel = VPTools.idToControlModel(modelsArray, this.mainId);
        return calculateXYWithControl(mainModel);
    }

    /**
     * 计算位置
     *
     * @param mainModel 主控件
     * @return 主控件尚需计算连接时返回true（此时不计算本控件位置）
     */
    public boolean calculateXYWithControl(VPProjectControlModel mainModel) {
        // Returns true without moving anything while the main control is still waiting for its own
        // placement, so callers can repeat the pass until every control returns false.
        boolean result;

        if (mainModel.isNeedCalculateConnect) {
            result = true;
        } else {
            int mainControlXpxsId;
            int otherControlXpxsId;
            // When the argument hangs from this control, rather than the other way round, the
            // roles of the stored ids swap: the argument's xpxsId is on itself and its mainXpxsId
            // is on this control.
            if (mainModel.mainId == this.cId) {
                mainControlXpxsId = mainModel.xpxsId;
                otherControlXpxsId = mainModel.mainXpxsId;
            } else {
                mainControlXpxsId = this.mainXpxsId;
                otherControlXpxsId = this.xpxsId;
            }
            VPProjectXPXSModel mainWPXSModel = mainModel.idToXpxsModel(mainControlXpxsId);
            VPProjectXPXSModel otherWPXSModel = idToXpxsModel(otherControlXpxsId);
            // Canvas point of the main xpxs frame's top-left corner: viewFrame origin, plus
            // frame's offset inside it, plus the xpxs frame's offset inside frame.
            float mainControlX = mainModel.viewFrame.left + mainModel.frame.left + mainWPXSModel.frame.left;
            float mainControlY = mainModel.viewFrame.top + mainModel.frame.top + mainWPXSModel.frame.top;

            float otherControlX = 0;
            float otherControlY = 0;
            RectF otherWPXSModelFrame = otherWPXSModel.frame;
            // Half the line thickness pushes this control outward along the side of the main xpxs.
            // Example with the right side: main point (100, 50), this control's xpxs frame at (-5,
            // 10), thickness 2 gives frame origin (106, 40), so the xpxs lands at x 101.
            float offset = controlLineThickness * 0.5f;
            switch (mainWPXSModel.getDirectionStyle()) {
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_TOP: // 上
                    otherControlX = mainControlX - otherWPXSModelFrame.left;
                    otherControlY = mainControlY - otherWPXSModelFrame.top - offset;
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_RIGHT: // 右
                    otherControlX = mainControlX - otherWPXSModelFrame.left + offset;
                    otherControlY = mainControlY - otherWPXSModelFrame.top;
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_BOTTOM: // 下
                    otherControlX = mainControlX - otherWPXSModelFrame.left;
                    otherControlY = mainControlY - otherWPXSModelFrame.top + offset;
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_LEFT: // 左
                    otherControlX = mainControlX - otherWPXSModelFrame.left - offset;
                    otherControlY = mainControlY - otherWPXSModelFrame.top;
                    break;
            }
            // frame now holds canvas coordinates; calculatePath rebuilds viewFrame around it and
            // moves frame back to local coordinates.
            frame.offsetTo(otherControlX, otherControlY);

            this.calculatePath();
            result = false;
        }

        return result;
    }

    /**
     * 计算所有位置
     *
     * @param modelsArray 所有控件model
     */
    public void calculateControlWithArray(List<VPProjectControlModel> modelsArray) {
        // The canvas origin is saved because calculatePath rebuilds viewFrame from frame, which at
        // this point holds local coordinates, so viewFrame would otherwise land near the canvas
        // origin.
        PointF originViewXY = new PointF(viewFrame.left, viewFrame.top);
        this.calculateControlSize();
        this.calculateXPXSsFrameArray();
        this.calculatePath();

        // A linked control is placed from its main control; an unlinked one is moved back to its
        // saved origin, keeping the newly calculated size.
        if (this.mainId > 0) {
            VPProjectControlModel mainModel = VPTools.idToControlModel(modelsArray, this.mainId);
            this.calculateXYWithControl(mainModel);
        } else {
            viewFrame.offsetTo(originViewXY.x, originViewXY.y);
        }
    }

    /**
     * 对接线控件吸附
     *
     * @param adsorptionModel 吸附对象
     */
    public void adsorption(VPProjectAdsorptionModel adsorptionModel, boolean isMain) {

        // With isMain the intersected control is made to hang from this one through the selected
        // and intersected xpxs ids; otherwise this control hangs from the intersected one. In both
        // cases this control is the one moved.
        VPProjectControlModel control = adsorptionModel.intersectsControl;
        if (isMain) {
            control.mainId = this.cId;
            control.mainXpxsId = adsorptionModel.selectControlXpxsId;
            control.xpxsId = adsorptionModel.intersectsControlXpxsId;
        } else {
            this.mainId = adsorptionModel.intersectsControl.cId;
            this.mainXpxsId = adsorptionModel.intersectsControlXpxsId;
            this.xpxsId = adsorptionModel.selectControlXpxsId;
        }
        // Both joined xpxs models are marked as connected; each id must exist on its control,
        // since the result is dereferenced directly.
        VPProjectXPXSModel xpxsModel = idToXpxsModel(adsorptionModel.selectControlXpxsId);
        xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_DEFAULT; // 已连接
        VPProjectXPXSModel intersectsXpxsModel = control.idToXpxsModel(adsorptionModel.intersectsControlXpxsId);
        intersectsXpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_DEFAULT;
        this.calculateXYWithControl(control);
    }

    /**
     * 主控件发生交换
     *
     * @param control 主控件
     */
    public void mainControlsSwap(VPProjectControlModel control) {
        // The argument's link is read as pointing at this control: its xpxsId names an xpxs on
        // itself and its mainXpxsId one on this control, so the ids only line up when the
        // argument's mainId equals this cId. Afterwards the argument has no main link and this
        // control hangs from it.
        this.mainId = control.cId;
        this.mainXpxsId = control.xpxsId;
        this.xpxsId = control.mainXpxsId;
        control.mainId = 0;
        control.mainXpxsId = 0;
        control.xpxsId = 0;
    }

    /**
     * 移除吸附----
     */
    public void removeAdsorption(int xpxsId) {
        // 0 drops this control's own main link and frees the xpxs it used; any other id frees only
        // that xpxs on this control, leaving the link stored on the other control untouched.
        if (xpxsId == 0) {
            this.mainId = 0;
            this.mainXpxsId = 0;
            xpxsId = this.xpxsId;
            this.xpxsId = 0;
        }
        // No connector has that id when this control had no main link; then nothing is released.
        VPProjectXPXSModel xpxsModel = idToXpxsModel(xpxsId);
        // Only a connected (DEFAULT) style is reset to NO; any other style is kept.
        if (xpxsModel != null && xpxsModel.connectStyle == VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_DEFAULT) { // 已连接 -> 未连接
            xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO;
        }
    }

    /**
     * id转化为连接复属性
     *
     * @param xid 连接属性id
     * @return 连接复属性
     */
    public VPProjectXPXSModel idToXpxsModel(int xid) {
        // Linear scan that returns the first model with that id, or null when none matches;
        // callers such as calculateXYWithControl and adsorption use the result without a null
        // check.
        for (VPProjectXPXSModel xpxsModel : xpxssList) {
            if (xpxsModel.getXId() == xid) {
                return xpxsModel;
            }
        }
        return null;
    }

    /**
     * 修改控件的配置
     *
     * @param controlConfig 控件配置Id
     * @param controlsMap   所有控件配置
     * @param controlStyle  控件的样式文件
     */
    public void changeControlConfig(String controlConfig, Map controlsMap, Map controlStyle) {
        // The saved canvas origin is restored at the end because calculatePath rebuilds viewFrame
        // from a frame that initControlConfigAndStyle has reset to the origin.
        config = controlConfig;
        // 点记录保存
        float x = viewFrame.left;
        float y = viewFrame.top;

        // 重新初始化
        float density = VPService.sharedInstance().density;
        // The text and connector models of the old config are dropped; the new config adds its own.
        textsList = new ArrayList<>();
        xpxssList = new ArrayList<>();
        // parametersMap is kept, so the old "number" value decides how many generated xpxs groups
        // the new config gets.
        this.initControlConfigAndStyle(controlsMap, controlStyle, density);
        controlGroupStyle = ENUM_VPP_CONTROL_GROUP_NO;

        // Clears only this control's own main link and frees its xpxs; links where other controls
        // hang from this one are not touched here.
        removeAdsorption(0);
        // getJsonMap accepts a null list and then writes no "lines" entry.
        linesList = null;

        // 控件尺寸/终端计算
        this.calculateControlSize();
        this.calculateXPXSsFrameArray();
        this.calculatePath();

        // 修改点 ---- 用于修改保存点
        RectF reufaceRect = new RectF(viewFrame);
        reufaceRect.offsetTo(x, y);
        viewFrame = reufaceRect;
    }

    public void setControlId(int cId) {
        this.cId = cId;
    }

    /**
     * 改变终端数量
     *
     * @param controlsMap  所有控件配置
     * @param controlStyle 控件的样式文件
     */
    public void changeControlNumber(Map controlsMap, Map controlStyle) {
        // Grows or trims the generated xpxs models to match parametersMap "number", keeping the
        // config's fixed ones first. Example with one template: 2 fixed, 3 generated, number 5
        // gives addNumber 2, keeps all 5 and adds 2; number 1 gives addNumber -2 and keeps the
        // first 3.
        int number = GlobalTools.objectToInt(parametersMap.get("number"));
        if (numberMapList.size() > 0) {
            Map controlMap = (Map) controlsMap.get(this.config);
            // The config's fixed xpxs list is only used for its size and has to exist for configs
            // with number templates.
            List xpxssJsonList = (List) controlMap.get("xpxss");  // 独立复属性配置
            List<VPProjectXPXSModel> xpxssList = new ArrayList<>();
            // Compares the requested count with the number of generated models, not with the
            // number of repetitions, so with one template per repetition the two are equal.
            int addNumber = number - (this.xpxssList.size() - xpxssJsonList.size());
            if (addNumber != 0) {
                int index = xpxssJsonList.size() + number; // 剩余数量
                if (addNumber > 0) {
                    index -= addNumber;
                }
                // New ids continue after the highest kept id; kept ids 1, 2, 3 give new ids 4 and
                // 5.
                int maxXid = 0;
                for (int i = 0; i < index; i++) {
                    VPProjectXPXSModel xpxsModel = this.xpxssList.get(i);
                    if (xpxsModel.getXId() > maxXid) maxXid = xpxsModel.getXId();
                    xpxssList.add(xpxsModel);
                }
                // 终端新增
                if (addNumber > 0) {
                    // Each added repetition appends one model per template, and each is judged for
                    // selection and config against this control. No geometry is updated here; the
                    // new models get frames only when calculateXPXSsFrameArray runs.
                    for (int i = 0; i < addNumber; i++) {
                        for (Map numberMap : this.numberMapList) {// 终端添加
                            VPProjectXPXSModel xpxsModel = VPProjectXPXSModel.parsingJson(numberMap, controlStyle);
                            xpxsModel.setXpxsId(++maxXid);// Id 递增
                            xpxsModel.judgeIsCanSelectAndConfig(this);
                            xpxssList.add(xpxsModel);
                        }
                    }
                }
                this.xpxssList = xpxssList;
                // 保存
                Map numbersMap = (Map) parametersMap.get("numbers");
                if (numbersMap != null) {
                    Map numbersMMap = new HashMap<String, Object>();
                    for (VPProjectXPXSModel xpxsModel : xpxssList) {
                        String key = xpxsModel.getXId() + "";
                        Map dic = (Map) numbersMap.get(key);
                        if (dic != null) {
                            numbersMMap.put(key, dic);
                        }
                    }
                    if (numbersMap.size() > 0) {
                        // The parameters map is replaced with a new one rather than edited, so a
                        // map shared with a copy or with the parsed input keeps its old "numbers".
                        Map parametersMap = new HashMap<>(this.parametersMap);
                        parametersMap.put("numbers", numbersMMap);
                        this.parametersMap = parametersMap;
                    }
                }
            }
        }
    }

    /**
     * 生成控件需要保存到工程文件的json
     */
    public Map getJsonMap() {
        // Writes the same keys parsingJson reads, so a saved control parses back to the same
        // config, texts, parameters, link and position.
        Map controlMap = new HashMap<String, Object>();
        controlMap.put("id", cId);
        controlMap.put("type", VPTools.controlTypeToTypeStr(controlTypeStyle));
        controlMap.put("config", config);
        // 复属性连接状态
        Map xpxssMap = new HashMap<String, String>();
        // Only xpxs models with a non-null style string are written, keyed by id string, which is
        // the map form parsingJson reads.
        for (VPProjectXPXSModel xpxsModel : xpxssList) {
            String connectStyleStr = xpxsModel.getConnectStyleStr();

            if (connectStyleStr != null) {
                xpxssMap.put(xpxsModel.getXId() + "", connectStyleStr);
            }
        }
        controlMap.put("xpxss", xpxssMap);
        // 文字
        if (textsList != null && textsList.size() > 0) {
            List<String> textsArray = new ArrayList<>();
            for (VPProjectTextModel textModel : textsList) {
                String text = textModel.text;
                // Null texts are saved as empty strings so indexes stay aligned with textsList,
                // and parsingJson treats an empty string as keeping the default text.
                if (text == null) {
                    text = "";
                }
                textsArray.add(text);
            }
            controlMap.put("texts", textsArray);
        }
        // 参数
        if (parametersMap != null && parametersMap.size() > 0) {
            controlMap.put("parameters", parametersMap);
        }
        // 根据是否有父控件，构造属性
        if (mainId > 0) {
            controlMap.put("main", mainId);
            controlMap.put("main_xpxs", mainXpxsId);
            controlMap.put("xpxs", xpxsId);
        } else {
            float density = VPService.sharedInstance().density;
            controlMap.put("x", (this.viewFrame.left + this.frame.left) / density);
            controlMap.put("y", (this.viewFrame.top + this.frame.top) / density);
        }
        // --- 接线控件
        if (linesList != null && linesList.size() > 0) {
            controlMap.put("lines", linesList);
        }

        return controlMap;
    }

    /**
     * 获取父视图的tag
     *
     * @param tag 子View的tag
     * @return 父流程控件的ViewTag
     */
    public static int ControlViewTag(int tag) {
        // Adds 1000 to a child view's tag, so tag 5 gives 1005.
        return tag + 1000;
    }

    /**
     * 根据控件配置和样式初始化控件
     */
    private void initControlConfigAndStyle(Map controlsMap, Map controlStyle, float density) {
        // The config names a style, and both lookups must succeed, since their results are used
        // without checks.
        Map controConfigMap = (Map) controlsMap.get(config);
        String controStyle = controConfigMap.get("style").toString();
        Map controStyleMap = (Map) controlStyle.get(controStyle);

        // frame is replaced by a rect at the origin sized from the style; a width or height of 0
        // leaves that side to calculateControlSize.
        frame = new RectF(0, 0, GlobalTools.objectToFloat(controStyleMap.get("width")) * density, GlobalTools.objectToFloat(controStyleMap.get("height")) * density);
        isFixedWidth = frame.width() > 0;
        isFixedHeight = frame.height() > 0;
        // Every style length is stored in px by multiplying by density.
        minWidth = GlobalTools.objectToFloat(controStyleMap.get("min_width")) * density;
        increaseLengthTop = GlobalTools.objectToFloat(controStyleMap.get("top_length")) * density;
        increaseLengthLeft = GlobalTools.objectToFloat(controStyleMap.get("left_length")) * density;
        increaseLengthBottom = GlobalTools.objectToFloat(controStyleMap.get("bottom_length")) * density;
        increaseLengthRight = GlobalTools.objectToFloat(controStyleMap.get("right_length")) * density;
        edgeTop = GlobalTools.objectToFloat(controStyleMap.get("top_edge")) * density;
        edgeLeft = GlobalTools.objectToFloat(controStyleMap.get("left_edge")) * density;
        edgeBottom = 0;
        edgeRight = 0;
        String controColor = (String) controStyleMap.get("color");
        if (controColor != null) {
            color = Color.parseColor(controColor);
        }
        String selectColor = (String) controStyleMap.get("select_color");
        if (selectColor != null) {
            this.selectColor = Color.parseColor(selectColor);
        }
        roundedCorners = GlobalTools.objectToFloat(controStyleMap.get("rounded_corners")) * density;
        String shape = (String) controStyleMap.get("shape");
        switch (shape) {
            case "square":
                controlShapeStyle = ENUM_VPP_CONTROL_SQUARE;
                break;
            case "rhomb":
                controlShapeStyle = ENUM_VPP_CONTROL_RHOMB;
                break;
            case "triangle":
                controlShapeStyle = ENUM_VPP_CONTROL_TRIANGLE;
                break;
            default:
                controlShapeStyle = ENUM_VPP_CONTROL_SQUARE;
                break;
        }
        // 文字
        List styletextsList = (List) controStyleMap.get("texts");
        List confitextsList = (List) controConfigMap.get("texts");// 默认文字由配置文件配置
        if (styletextsList != null && styletextsList.size() > 0) {
            for (int i = 0; i < styletextsList.size(); i++) {
                Map textMap = (Map) styletextsList.get(i);
                VPProjectTextModel textModel = VPProjectTextModel.parsingJson(textMap, controlStyle);
                textModel.text = confitextsList.get(i).toString();
                textModel.isProject = false;
                textsList.add(textModel);
            }
        }
        // 独立复属性
        List xpxss = (List) controConfigMap.get("xpxss");  // 初始化独立复属性
        // maxXid tracks the highest fixed id so the generated ones below follow it without
        // clashing.
        int maxXid = 0;
        if (xpxss != null && xpxss.size() > 0) {
            for (int i = 0; i < xpxss.size(); i++) {
                Map xpxsMap = (Map) xpxss.get(i);
                VPProjectXPXSModel xpxsModel = VPProjectXPXSModel.parsingJson(xpxsMap, controlStyle);
                if (xpxsModel.getXId() > maxXid) maxXid = xpxsModel.getXId();
                xpxssList.add(xpxsModel);
            }
        }
        // 终端配置
        numberMapList = (List) controConfigMap.get("number");
        int number = GlobalTools.objectToInt(parametersMap.get("number"));
        if (numberMapList != null && numberMapList.size() > 0 && number > 0) {
            for (int i = 0; i < number; i++) {
                for (Map numberMap : numberMapList) {
                    VPProjectXPXSModel xpxsModel = VPProjectXPXSModel.parsingJson(numberMap, controlStyle);
                    xpxsModel.setXpxsId(++maxXid);// Id 递增
                    xpxssList.add(xpxsModel);
                }
            }
        }
    }

    /**
     * 计算控件的尺寸
     */
    public void calculateControlSize() {
        // Starts from the current frame size, which is the style size for fixed sides.
        float width = frame.width();
        float height = frame.height();
        List<VPProjectXPXSModel> xpxssList = this.xpxssList;            // 计算宽度
        if (!isFixedWidth) {
            // Width from xpxs: the larger of the summed widths on the top side and on the bottom
            // side. Top widths 20+20 against a bottom width of 30 gives 40.
            if (xpxssList != null && xpxssList.size() > 0) {
                float topValue = 0;
                float bottomValue = 0;
                for (VPProjectXPXSModel xpxsModel : xpxssList) {
                    switch (xpxsModel.getDirectionStyle()) {
                        case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_TOP: // 上
                            topValue += xpxsModel.frame.width();
                            break;
                        case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_BOTTOM: // 下
                            bottomValue += xpxsModel.frame.width();
                            break;
                        default:
                            break;
                    }
                }
                width = topValue > bottomValue ? topValue : bottomValue;
            }

            List<VPProjectTextModel> textsList = this.textsList;   // 重新计算有文字的View文字
            // When texts exist, the widest text extent (right edge plus its right margin) replaces
            // the xpxs-based width instead of adding to it; each text is laid out against the
            // frame as it was before this call.
            if (textsList != null && textsList.size() > 0) {
                float textWidth = 0;
                for (VPProjectTextModel textModel : textsList) {
                    textModel.calculateInControlFrame(frame, isFixedWidth);
                    float toWidth = textModel.frame.right + textModel.getMarginEdgeRight();
                    if (toWidth > textWidth)
                        textWidth = toWidth;
                }
                width = textWidth;
            }

            // Example: width 40 with minWidth 50 becomes 50.
            if (minWidth > 0) {
                if (width < minWidth) {
                    width = minWidth;
                }
            }
        }

        if (!isFixedHeight) {
            // Height from xpxs: the larger of the summed heights on the left and right sides;
            // texts do not affect height.
            if (xpxssList != null && xpxssList.size() > 0) {
                float leftValue = 0;
                float rightValue = 0;

                for (VPProjectXPXSModel xpxsModel : xpxssList) {
                    switch (xpxsModel.getDirectionStyle()) {
                        case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_RIGHT: // 右
                            rightValue += xpxsModel.frame.height();
                            break;
                        case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_LEFT: // 左
                            leftValue += xpxsModel.frame.height();
                            break;
                        default:
                            break;
                    }
                }
                height = leftValue > rightValue ? leftValue : rightValue;
            }
        }
        // 加上控件增加尺寸
        width += increaseLengthLeft + increaseLengthRight;
        height += increaseLengthTop + increaseLengthBottom;

        // Only right and bottom move, so the top-left corner, and with it the saved position,
        // stays put.
        frame.right = frame.left + width;
        frame.bottom = frame.top + height;

        // 宽度固定的控件需要重新计算文本
        if (isFixedWidth) {
            List<VPProjectTextModel> textsList = this.textsList;   // 重新计算有文字的View文字
            if (textsList != null && textsList.size() > 0) {
                for (VPProjectTextModel textModel : textsList) {
                    textModel.calculateInControlFrame(frame, isFixedWidth);
                }
            }
        }
    }

    /**
     * 计算所有连接复属性的frame
     */
    public void calculateXPXSsFrameArray() {
        // Positions are local to frame. Each xpxs frame is centred on its border line, half
        // outside, and frames on one side follow each other without gaps in xpxssList order.
        float width = frame.width();
        float height = frame.height();
        List<VPProjectXPXSModel> xpxssList = this.xpxssList;
        // Top and bottom sides start at the left padding plus edgeLeft; right and left sides start
        // at the top padding plus edgeTop.
        float tempTopX = increaseLengthLeft + edgeLeft;
        float tempRightY = increaseLengthTop + edgeTop;
        float tempBottomX = increaseLengthLeft + edgeLeft;
        float tempLeftY = increaseLengthTop + edgeTop;
        float x;
        float y;
        RectF xpxsFrame;
        for (VPProjectXPXSModel xpxsModel : xpxssList) {
            xpxsFrame = xpxsModel.frame;
            switch (xpxsModel.getDirectionStyle()) {
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_TOP: // 上
                    x = tempTopX;
                    // Example: padding 10, edgeLeft 5, two top frames 20 wide and 16 high go to
                    // (15, -8) and (35, -8).
                    y = -0.5f * xpxsFrame.height();
                    xpxsFrame.offsetTo(x, y);
                    tempTopX += xpxsFrame.width();
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_RIGHT: // 右
                    x = width - 0.5f * xpxsFrame.width();
                    y = tempRightY;
                    xpxsFrame.offsetTo(x, y);
                    tempRightY += xpxsFrame.height();
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_BOTTOM: // 下
                    x = tempBottomX;
                    y = height - 0.5f * xpxsFrame.height();
                    xpxsFrame.offsetTo(x, y);
                    tempBottomX += xpxsFrame.width();
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_LEFT: // 左
                    x = -0.5f * xpxsFrame.width();
                    y = tempLeftY;
                    xpxsFrame.offsetTo(x, y);
                    tempLeftY += xpxsFrame.height();
                    break;
            }
            // Text frames depend on the xpxs frame just set, so they are recalculated right after
            // it.
            if (xpxsModel.textModel != null) {
                xpxsModel.calculateTextFrame(frame);
            }
        }

    }

    // ------------ 计算Path ----------

    /**
     * 计算控件的路径
     */
    public void calculatePath() {
        // Clearing the flag here lets controls hanging from this one be placed once its viewFrame
        // exists.
        isNeedCalculateConnect = false;
        List<VPProjectXPXSModel> xpxssArray = this.xpxssList;
        List<VPProjectXPXSModel> topXpxssArray = new ArrayList<>();
        List<VPProjectXPXSModel> rightXpxssArray = new ArrayList<>();
        List<VPProjectXPXSModel> bottomXpxssArray = new ArrayList<>();
        List<VPProjectXPXSModel> leftXpxssArray = new ArrayList<>();
        List<VPProjectXPXSModel> rhombXpxssArray = new ArrayList<>();// 这个数组用来装连线
        float maxTopRadius = 0;
        float maxRightRadius = 0;
        float maxBottomRadius = 0;
        float maxLeftRadius = 0;
        // Each xpxs goes to its side list or, when its type is ENUM_VPP_XP and it is a rhomb or
        // this is a config control, to the list drawn after the outline. The widest frame per side
        // is recorded, left and right sides included.
        for (VPProjectXPXSModel xpxsModel : xpxssArray) {
            switch (xpxsModel.getDirectionStyle()) {
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_TOP: // 上
                    if (xpxsModel.getTypeStyle() == VPProjectXPXSModel.ENUM_VPP_XP
                            && (xpxsModel.getShapeStyle() == VPProjectXPXSModel.ENUM_VPP_XPXS_RHOMB || isConfigControl)) {
                        rhombXpxssArray.add(xpxsModel);
                    } else {
                        topXpxssArray.add(xpxsModel);
                    }
                    float topDiameter = xpxsModel.frame.width();
                    if (topDiameter > maxTopRadius) {
                        maxTopRadius = topDiameter;
                    }
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_RIGHT: // 右
                    if (xpxsModel.getTypeStyle() == VPProjectXPXSModel.ENUM_VPP_XP
                            && (xpxsModel.getShapeStyle() == VPProjectXPXSModel.ENUM_VPP_XPXS_RHOMB || isConfigControl)) {
                        rhombXpxssArray.add(xpxsModel);
                    } else {
                        rightXpxssArray.add(xpxsModel);
                    }
                    float rightDiameter = xpxsModel.frame.width();
                    if (rightDiameter > maxRightRadius) {
                        maxRightRadius = rightDiameter;
                    }
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_BOTTOM: // 下
                    if (xpxsModel.getTypeStyle() == VPProjectXPXSModel.ENUM_VPP_XP
                            && (xpxsModel.getShapeStyle() == VPProjectXPXSModel.ENUM_VPP_XPXS_RHOMB || isConfigControl)) {
                        rhombXpxssArray.add(xpxsModel);
                    } else {
                        bottomXpxssArray.add(xpxsModel);
                    }
                    float bottomDiameter = xpxsModel.frame.width();
                    if (bottomDiameter > maxBottomRadius) {
                        maxBottomRadius = bottomDiameter;
                    }
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_LEFT: // 左
                    if (xpxsModel.getTypeStyle() == VPProjectXPXSModel.ENUM_VPP_XP
                            && (xpxsModel.getShapeStyle() == VPProjectXPXSModel.ENUM_VPP_XPXS_RHOMB || isConfigControl)) {
                        rhombXpxssArray.add(xpxsModel);
                    } else {
                        leftXpxssArray.add(xpxsModel);
                    }
                    float leftDiameter = xpxsModel.frame.width();
                    if (leftDiameter > maxLeftRadius) {
                        maxLeftRadius = leftDiameter;
                    }
                    break;
            }
        }
        // 计算尺寸和X/Y
        maxTopRadius *= 0.5f;
        maxRightRadius *= 0.5f;
        maxBottomRadius *= 0.5f;
        maxLeftRadius *= 0.5f;

        // The select thickness pads viewFrame so the thicker selected outline is not clipped.
        float controlLineThickness = this.controlLineSelectThickness;

        float controRectFraming = 0.5f * controlLineThickness;
        // Example: frame 100x60 at canvas (200, 100), widest frames 10 left and right and 12 top
        // and bottom, select thickness 4: xEdge 7, yEdge 8, viewFrame 114x76 at (193, 92), and
        // frame moves to (7, 8) inside it.
        float xEdge = maxLeftRadius + controRectFraming;
        float yEdge = maxTopRadius + controRectFraming;

        RectF viewFrame = new RectF(frame);// 控件的点击Rect / 显示的Rect
        viewFrame.right += maxLeftRadius + maxRightRadius + controlLineThickness;
        viewFrame.bottom += maxTopRadius + maxBottomRadius + controlLineThickness;
        viewFrame.offset(-xEdge, -yEdge);
        this.viewFrame = viewFrame;

        // 控件的原始点
        frame.offsetTo(xEdge, yEdge);

        /** 计算Path */
        float frameX = frame.left;
        float frameY = frame.top;
        float frameRight = frame.right;
        float frameBottom = frame.bottom;
        float frameWidth = frame.width();
        float frameHeight = frame.height();
        Path path = null;
        switch (controlShapeStyle) {
            case ENUM_VPP_CONTROL_SQUARE: {
                float diameter = roundedCorners * 2;  // 圆角直径
                float rightX = frameRight - diameter; // 右边界
                float bottomY = frameBottom - diameter;// 下边界

                // Starts on the left side below the top-left corner. arcTo with forceMoveTo false
                // joins each corner to the previous point with a straight line, and each side's
                // xpxs pieces are appended in list order between the corners.
                path = new Path();
                path.moveTo(frameX, frameY + roundedCorners); // 左上角
                // 绘制上面的线
                if (roundedCorners > 0) {
                    path.arcTo(new RectF(frameX, frameY, frameX + diameter, frameY + diameter), 180, 90, false);
                } else {
                    // Without rounding this lineTo starts at the moveTo point itself, since
                    // roundedCorners is 0.
                    path.lineTo(frameX, frameY);
                }
                if (topXpxssArray.size() > 0) {
                    for (VPProjectXPXSModel xpxsModel : topXpxssArray) {
                        xpxsModel.calculateShapePath(path, frame);
                    }
                }
                // 绘制右边的线
                if (roundedCorners > 0) {
                    path.arcTo(new RectF(rightX, frameY, rightX + diameter, frameY + diameter), 270, 90, false);
                } else {
                    path.lineTo(frameRight, frameY);
                }
                if (rightXpxssArray.size() > 0) {
                    for (VPProjectXPXSModel xpxsModel : rightXpxssArray) {
                        xpxsModel.calculateShapePath(path, frame);
                    }
                }
                // 绘制底部的线
                if (roundedCorners > 0) {
                    path.arcTo(new RectF(rightX, bottomY, rightX + diameter, bottomY + diameter), 0, 90, false);
                } else {
                    path.lineTo(frameRight, frameBottom);
                }
                if (bottomXpxssArray.size() > 0) {
                    for (VPProjectXPXSModel xpxsModel : bottomXpxssArray) {
                        xpxsModel.calculateShapePath(path, frame);
                    }
                }
                // 绘制左边的线
                if (roundedCorners > 0) {
                    path.arcTo(new RectF(frameX, bottomY, frameX + diameter, bottomY + diameter), 90, 90, false);
                } else {
                    path.lineTo(frameX, frameBottom);
                }
                if (leftXpxssArray.size() > 0) {
                    for (VPProjectXPXSModel xpxsModel : leftXpxssArray) {
                        xpxsModel.calculateShapePath(path, frame);
                    }
                }

                path.close();
            }
            break;
            case ENUM_VPP_CONTROL_RHOMB: {
                // The four vertices sit at the midpoints of frame's sides; xpxs models other than
                // the rhomb list add nothing to this outline.
                float h1 = frameWidth * 0.5f;
                float h2 = frameHeight * 0.5f;
                path = new Path();
                path.moveTo(frameX + h1, frameY); // 上角
                path.lineTo(frameRight, frameY + h2); // 右侧角
                path.lineTo(frameX + h1, frameBottom); // 底部角
                path.lineTo(frameX, frameY + h2); // 左侧角
                path.close();
            }
            break;
            case ENUM_VPP_CONTROL_TRIANGLE: {
                path = new Path();
                // Uses the first xpxs model to draw from the top-left corner, so a triangle
                // control needs at least one xpxs model.
                path.moveTo(frameX, frameY); // 上角
                VPProjectXPXSModel xpxsModel = xpxssArray.get(0);
                xpxsModel.calculateShapePath(path, frame);

                path.lineTo(frameX, frameBottom);
                path.close();
            }
            break;
            default:
                break;
        }

        // 这个方法，永远放在绘制复属性的最后  --- 把斜线绘制进去
        for (VPProjectXPXSModel xpxsModel : rhombXpxssArray) {
            xpxsModel.calculateRhombShapePath(path, frame);
        }

        this.path = path;
    }

    // MARK: 接线控件处理和准备

    private void judgeIsConnectionLine() {
        // The switch, if-else, operator, relations and execute types get true; all others get
        // false.
        switch (controlTypeStyle) {
            case ENUM_VPP_CONTROL_TYPE_SWITCH:
            case ENUM_VPP_CONTROL_TYPE_IFELSE:
            case ENUM_VPP_CONTROL_TYPE_OPERATOR:
            case ENUM_VPP_CONTROL_TYPE_RELATIONS:
            case ENUM_VPP_CONTROL_TYPE_EXECUTE:
                isConnectionLine = true;
                break;
            default:
                isConnectionLine = false;
                break;
        }
    }

    /**
     * 是否是配置控件
     */
    private void judgeIsConfigControl() {
        // Main, extension and switch types get true; switch is set in both this and
        // judgeIsConnectionLine.
        switch (controlTypeStyle) {
            case ENUM_VPP_CONTROL_TYPE_MAIN:
            case ENUM_VPP_CONTROL_TYPE_EXTENSION:
            case ENUM_VPP_CONTROL_TYPE_SWITCH:
                isConfigControl = true;
                break;
            default:
                isConfigControl = false;
                break;
        }
    }

    /** 兼容处理 */

    /**
     * 兼容旧格式：parameters 为数组时按控件类型转换为 Map
     */
    private void compatible_2017_3_Parameters(List<List> parametersArray) {
        // Converts the array form, a list of string groups, into named keys by type, using the
        // first and second groups only. Example for perform: [["p1"], ["on", "5"]] gives portId
        // p1, perform on, parameter 5. Empty strings are skipped except value's "value" and
        // start's "delay".
        if (parametersArray.size() > 0) {
            Map parametersMap = new HashMap<String, Object>();
            List parametersOneGroup = null;
            if (parametersArray.size() > 0) {
                parametersOneGroup = parametersArray.get(0);
            }
            List parametersTwoGroup = null;
            if (parametersArray.size() > 1) {
                parametersTwoGroup = parametersArray.get(1);
            }

            // Types not listed here still replace parametersMap, but with an empty map.
            switch (controlTypeStyle) {
                case ENUM_VPP_CONTROL_TYPE_MAIN:
                case ENUM_VPP_CONTROL_TYPE_EXTENSION:
                    if (parametersOneGroup != null && parametersOneGroup.size() > 0) {
                        String parametersStr = (String) parametersOneGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("type", parametersStr);
                        }
                    }
                    break;
                case ENUM_VPP_CONTROL_TYPE_READ:
                    if (parametersOneGroup != null && parametersOneGroup.size() > 0) {
                        String parametersStr = (String) parametersOneGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("portId", parametersStr);
                        }
                    }
                    break;
                case ENUM_VPP_CONTROL_TYPE_PERFORM:
                    if (parametersOneGroup != null && parametersOneGroup.size() > 0) {
                        String parametersStr = (String) parametersOneGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("portId", parametersStr);
                        }
                    }
                    if (parametersTwoGroup != null && parametersTwoGroup.size() > 0) {
                        String parametersStr = (String) parametersTwoGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("perform", parametersStr);
                        }
                    }
                    if (parametersTwoGroup != null && parametersTwoGroup.size() > 1) {
                        String parametersStr = (String) parametersTwoGroup.get(1);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("parameter", parametersStr);
                        }
                    }
                    break;
                case ENUM_VPP_CONTROL_TYPE_OPERATOR:
                    if (parametersOneGroup != null && parametersOneGroup.size() > 0) {
                        String parametersStr = (String) parametersOneGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("style", parametersStr);
                        }
                    }
                    break;
                case ENUM_VPP_CONTROL_TYPE_VALUE:
                    if (parametersOneGroup != null && parametersOneGroup.size() > 0) {
                        String parametersStr = (String) parametersOneGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("style", parametersStr);
                        }
                    }
                    if (parametersTwoGroup != null && parametersTwoGroup.size() > 0) {
                        String parametersStr = (String) parametersTwoGroup.get(0);
                        parametersMap.put("value", parametersStr);
                    }
                    break;
                case ENUM_VPP_CONTROL_TYPE_START:
                    if (parametersOneGroup != null && parametersOneGroup.size() > 0) {
                        String parametersStr = (String) parametersOneGroup.get(0);
                        if (parametersStr.length() > 0) {
                            parametersMap.put("number", parametersStr);
                        }
                    }
                    if (parametersTwoGroup != null && parametersTwoGroup.size() > 0) {
                        String parametersStr = (String) parametersTwoGroup.get(0);
                        parametersMap.put("delay", parametersStr);
                    }
                    break;
            }
            this.parametersMap = parametersMap;
        }
    }

    /**
     * 兼容旧格式：xpxss 为数组时转换为以复属性 id 为键的连接状态 Map
     **/
    private Map<String, String> compatible_2017_3_XpxssConnectStyle(List<String> xpxssArray) {
        // Pairs array entries with xpxssList by position; extra entries are ignored. For read and
        // value controls only the xpxs whose id equals this control's xpxsId gets a style. An
        // empty array returns null, and parsingJson then leaves all styles as they are.
        Map<String, String> xpxssMap = null;
        if (xpxssArray.size() > 0) {
            xpxssMap = new HashMap<>();
            for (int i = 0; i < xpxssList.size(); i++) {
                VPProjectXPXSModel xpxsModel = xpxssList.get(i);
                if (i < xpxssArray.size()) {
                    boolean isAdd = true;
                    switch (controlTypeStyle) {
                        case ENUM_VPP_CONTROL_TYPE_READ:
                        case ENUM_VPP_CONTROL_TYPE_VALUE:
                            if (xpxsModel.getXId() != xpxsId) {
                                isAdd = false;
                            }
                    }
                    if (isAdd) {
                        xpxssMap.put(xpxsModel.getXId() + "", xpxssArray.get(i));
                    }
                }
            }
        }
        return xpxssMap;
    }


    //───────────────────────── GET/SET ─────────────────────────


    public int getCId() {
        return cId;
    }

    public String getConfig() {
        return config;
    }

    /**
     * Returns the live rect, so changes made by a caller also change this model's geometry.
     */
    public RectF getFrame() {
        return frame;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public int getColor() {
        return color;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public float getRoundedCorners() {
        return roundedCorners;
    }

    public int getCcontrolShapeStyle() {
        return controlShapeStyle;
    }

    /**
     * 0 means this control hangs from no main control.
     */
    public int getMainId() {
        return mainId;
    }

    public int getMainXpxsId() {
        return mainXpxsId;
    }

    public int getXpxsId() {
        return xpxsId;
    }

    /**
     * Null until calculatePath has run; calculateXYWithControl, changeControlConfig and
     * parsingJson for unlinked controls all call it.
     */
    public Path getPath() {
        return path;
    }

    public boolean getIsConnectionLine() {
        return isConnectionLine;
    }

    public boolean getIsConfigControl() {
        return isConfigControl;
    }

}
