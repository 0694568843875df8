/*
 * Models one connection line on a visual-programming canvas, identified by its own id, the two
 * control ids it joins and the xpxs endpoint id on each control. A line comes from a JSON map
 * (parsingJson) or from an in-progress connection (newLine). newLine also updates both endpoints'
 * connection index, connect style and the controls' linesList. calculatePath finds each endpoint's
 * centre in canvas space and builds the Path through VPProjectLinePointModel. It then shifts that
 * Path into a padded local box, and frame records where that box sits on the canvas. getJsonMap
 * writes back exactly the five keys parsingJson reads.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPProjectLineModel {

    //连接线id
    private int lId;
    //控件一id
    private int oneId;
    //控件一的 下一站 id
    private int xpxsOne;
    //控件二id
    private int twoId;
    //控件二的 下一站 id
    private int xpxsTwo;

    //连接线 frame
    public RectF frame = new RectF();
    //连接线 Path
    private Path path;
    //点一
    public VPProjectLinePointModel pointOneModel;
    //点二
    public VPProjectLinePointModel pointTwoModel;

    //是不是被选中了
    public boolean isSelect;
    //是不是不能被选中
    public boolean isCantSelect;

    //解析Json对象
    public static VPProjectLineModel parsingJson(Map data) {

        VPProjectLineModel lineModel = new VPProjectLineModel();

        // Keys here must match getJsonMap. The point models are empty placeholders, and path and
        // frame stay unset until calculatePath runs.
        lineModel.lId = GlobalTools.objectToInt(data.get("id"));
        lineModel.oneId = GlobalTools.objectToInt(data.get("control_1_id"));
        lineModel.xpxsOne = GlobalTools.objectToInt(data.get("xpxs_1"));
        lineModel.twoId = GlobalTools.objectToInt(data.get("control_2_id"));
        lineModel.xpxsTwo = GlobalTools.objectToInt(data.get("xpxs_2"));

        lineModel.pointOneModel = new VPProjectLinePointModel();
        lineModel.pointTwoModel = new VPProjectLinePointModel();
        lineModel.judgeIsCantSelect();

        return lineModel;
    }
    //创建一条新的连接线
    public static VPProjectLineModel newLine(VPProjectConnectionLineModel oldLineModel, List<VPProjectControlModel> controlsList,
                                             int lId) {

        // lId is supplied by the caller, so uniqueness among lines is its responsibility.
        VPProjectLineModel lineModel = new VPProjectLineModel();
        lineModel.lId = lId;

        lineModel.oneId = oldLineModel.oneControlModel.getCId();
        lineModel.xpxsOne = oldLineModel.oneXpxsModel.getXId();
        // Each endpoint's connection index goes up by one per line attached to it, the same count
        // that calculatePath adds when isInit is true.
        oldLineModel.oneXpxsModel.setConnectionLineIndex(oldLineModel.oneXpxsModel.getConnectionLineIndex() + 1);

        lineModel.twoId = oldLineModel.twoControlModel.getCId();
        lineModel.xpxsTwo = oldLineModel.twoXpxsModel.getXId();
        oldLineModel.twoXpxsModel.setConnectionLineIndex(oldLineModel.twoXpxsModel.getConnectionLineIndex() + 1);

        //判断是否无法选中
        lineModel.judgeIsCantSelect();

        //更新两端的连接状态
        oldLineModel.oneXpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_LINE;
        // The selectable and config state depends on connectStyle, so it is recomputed only after
        // the style is switched to a line connection.
        oldLineModel.oneXpxsModel.judgeIsCanSelectAndConfig(oldLineModel.oneControlModel);

        oldLineModel.twoXpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_LINE;
        oldLineModel.twoXpxsModel.judgeIsCanSelectAndConfig(oldLineModel.twoControlModel);

        //给 controls 添加 linesList
        List<Integer> linesList;

        // The list is created lazily and assigned back, because a freshly created list would
        // otherwise be lost.
        linesList = oldLineModel.oneControlModel.linesList;
        if (linesList == null) {
            linesList = new ArrayList<>();
        }
        linesList.add(lId);
        oldLineModel.oneControlModel.linesList = linesList;

        linesList = oldLineModel.twoControlModel.linesList;
        if (linesList == null) {
            linesList = new ArrayList<>();
        }
        linesList.add(lId);
        oldLineModel.twoControlModel.linesList = linesList;

        //计算连线路径
        lineModel.calculatePath(controlsList, oldLineModel.oneControlModel, oldLineModel.oneXpxsModel,
                oldLineModel.twoControlModel,oldLineModel.twoXpxsModel);

        return lineModel;
    }

    //是不是不能被选中
    public void judgeIsCantSelect() {
        // This only ever sets the flag to true, so a line leaving control id 1 stays unselectable
        // and nothing here clears it.
        if (oneId == 1) {
            this.isCantSelect = true;
        }
    }

    //计算路径
    public void calculatePath(List<VPProjectControlModel> controlsList, boolean isInit) {

        VPProjectControlModel oneControl = VPTools.idToControlModel(controlsList, oneId);
        // If either control id is no longer in controlsList, the method returns early and the
        // previous path and frame are kept unchanged.
        if (oneControl == null) {
            return;
        }
        VPProjectXPXSModel oneXpxs = oneControl.idToXpxsModel(xpxsOne);

        VPProjectControlModel twoControl = VPTools.idToControlModel(controlsList, twoId);
        if (twoControl == null) {
            return;
        }
        VPProjectXPXSModel twoXpxs = twoControl.idToXpxsModel(xpxsTwo);

        // Pass true only once per line when it is first placed, or the endpoints' connection index
        // is counted twice.
        if (isInit) {
            oneXpxs.setConnectionLineIndex(oneXpxs.getConnectionLineIndex() + 1);
            twoXpxs.setConnectionLineIndex(twoXpxs.getConnectionLineIndex() + 1);
        }

        //计算连线路径
        calculatePath(controlsList, oneControl, oneXpxs, twoControl,twoXpxs);
    }
    //计算路径
    public void calculatePath(List<VPProjectControlModel> controlsList, VPProjectControlModel oneControl, VPProjectXPXSModel oneXpxs,
                              VPProjectControlModel twoControl, VPProjectXPXSModel twoXpxs) {

        //框框 frame
        RectF oneControlsFrame = VPTools.idToControlsFrame(this.oneId, controlsList);
        RectF twoControlsFrame = VPTools.idToControlsFrame(this.twoId, controlsList);

        VPProjectLinePointModel pointOneModel = new VPProjectLinePointModel();
        VPProjectLinePointModel pointTwoModel = new VPProjectLinePointModel();

        //点一
        RectF oneFrame = oneControl.getFrame();
        RectF oneViewFrame = oneControl.viewFrame;
        RectF oneXpxsFrame = oneXpxs.frame;
        RectF oneConnectionImgFrame = oneXpxs.getConnectionImgFrame();

        // The endpoint centre is the sum of nested offsets plus half the image size. For example,
        // view 100 + control 20 + xpxs 5 + image 2 + 8*0.5 gives 131.
        float oPointX = oneViewFrame.left + oneFrame.left + oneXpxsFrame.left
                + oneConnectionImgFrame.left + oneConnectionImgFrame.width() * 0.5f;

        float oPointY = oneViewFrame.top + oneFrame.top + oneXpxsFrame.top
                + oneConnectionImgFrame.top + oneConnectionImgFrame.height() * 0.5f;

        pointOneModel.direction = oneXpxs.getDirectionStyle();

        //点二
        RectF twoFrame = twoControl.getFrame();
        RectF twoViewFrame = twoControl.viewFrame;
        RectF twoXpxsFrame = twoXpxs.frame;
        RectF twoConnectionImgFrame = twoXpxs.getConnectionImgFrame();

        float tPointX = twoViewFrame.left + twoFrame.left + twoXpxsFrame.left
                + twoConnectionImgFrame.left + twoConnectionImgFrame.width() * 0.5f;

        float tPointY = twoViewFrame.top + twoFrame.top + twoXpxsFrame.top
                + twoConnectionImgFrame.top + twoConnectionImgFrame.height() * 0.5f;

        pointTwoModel.direction = twoXpxs.getDirectionStyle();

        //锚点  也是矩形的左上角顶点坐标
        float ax, ay;

        // On each axis separately, the anchor is the view origin of the control whose endpoint
        // lies further left (or up). All points below are relative to it, so both coordinates are
        // never negative because of the endpoints.
        if (oPointX > tPointX) {
            ax = twoViewFrame.left;
        } else {
            ax = oneViewFrame.left;
        }

        if (oPointY > tPointY) {
            ay = twoViewFrame.top;
        } else {
            ay = oneViewFrame.top;
        }

        pointOneModel.point = new PointF(oPointX - ax, oPointY - ay);
        pointTwoModel.point = new PointF(tPointX - ax, tPointY - ay);

        // The two controls' frames are moved into the same anchor-relative space as the points, so
        // the path builder can route around them.
        oneControlsFrame.offset(-ax, -ay);
        pointOneModel.controlsFrame = oneControlsFrame;
        twoControlsFrame.offset(-ax, -ay);
        pointTwoModel.controlsFrame = twoControlsFrame;

        this.pointOneModel = pointOneModel;
        this.pointTwoModel = pointTwoModel;

        //获取path
        Path path = VPProjectLinePointModel.calculateConnectionLinePath(pointOneModel, pointTwoModel);
        RectF pathFrame = new RectF();
        // With exact bounds, a curved path reports its true extent rather than its control points.
        path.computeBounds(pathFrame, true);

        float addX = 10;
        float addY = 10;

        // These offsets move the path's bounding box to start at (10,10). For example,
        // pathFrame.left -30 gives offX 40.
        float offX = 0 - pathFrame.left + addX;
        float offY = 0 - pathFrame.top + addY;

        path.offset(offX, offY);
        this.path = path;

        //frame  +===========================
        frame = new RectF(0, 0, pathFrame.width() + addX * 2, pathFrame.height() + addY * 2);
        frame.offsetTo(pathFrame.left + ax - addX, pathFrame.top + ay - addY);

        PointF pathPoint = new PointF(offX, offY);
        // The points are shifted by the same offset as the path, so they stay aligned with it
        // inside the frame.
        pointOneModel.translation(pathPoint);
        pointTwoModel.translation(pathPoint);
    }

    //能转换成json
    public Map getJsonMap() {
        // Only the ids are stored; the geometry is rebuilt from the controls after loading.
        Map<String, Object> data = new HashMap<>();

        data.put("id", lId);
        data.put("control_1_id", oneId);
        data.put("xpxs_1", xpxsOne);
        data.put("control_2_id", twoId);
        data.put("xpxs_2", xpxsTwo);

        return data;
    }

    public int getLId() {
        return lId;
    }

    public int getOneId() {
        return oneId;
    }

    public int getXpxsOne() {
        return xpxsOne;
    }

    public int getTwoId() {
        return twoId;
    }

    public int getXpxsTwo() {
        return xpxsTwo;
    }

    /**
     * This returns null until a calculatePath call has completed.
     */
    public Path getPath() {
        return path;
    }

}
