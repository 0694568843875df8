/*
 * Draws the connection lines that follow a drag. calculatePath takes the lines attached to the
 * moved controls and splits each line's two end points into a fixed end and a moving end. It also
 * sizes and positions the view around the lines. slidingPath is then called with each new touch
 * position. It rebuilds every line from its fixed end to its shifted moving end, clamps the union
 * of the line bounds to the parent area, and moves the paths into that box's local coordinates.
 * onDraw strokes the current paths. calculatePath must run first, because the point lists stay
 * null until it does.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.Canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLinePointModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VPProjectSlidingLinesView extends View {

    /**
     * Holds the "lines" entry of the last map passed to calculatePath.
     */
    public List<VPProjectLineModel> slidingLinesList;
    /**
     * Kept index-aligned with changePointsModelList and pathsList: entry i is the fixed end of
     * line i, translated by that line's frame origin.
     */
    private List<VPProjectLinePointModel> invariantPointsModelList;
    private List<VPProjectLinePointModel> changePointsModelList;

    private List<Path> pathsList = new ArrayList<>();
    private Paint paint;

    /**
     * Touch position at the start of the drag; slidingPath measures its offset from this point.
     */
    private float controlX;
    private float controlY;

    /**
     * Size of the area that slidingPath clamps the returned box to, measured from its
     * superX/superY origin.
     */
    private float maxWidth;
    private float maxHeight;


    public VPProjectSlidingLinesView(Context context) {
        super(context);
    }

    /**
     * Returns without changing anything on a null map. dic must hold "lines", a List of
     * VPProjectLineModel, and "cIds", a List of Integer ids of the moved controls.
     */
    public void calculatePath(VPProjectModel projectModel, PointF selectPoint, Map dic, float maxWidth, float maxHeight){
        if (dic == null) {
            return;
        }
        controlX = selectPoint.x;
        controlY = selectPoint.y;

        // The paint is built only on the first call, and later calls reuse its colour and
        // thickness.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setColor(projectModel.getConnectionLineColor());
            paint.setStrokeWidth(projectModel.getConnectionLineThickness());
            paint.setStyle(Paint.Style.STROKE);
        }

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        List<VPProjectLineModel> linesList = (List) dic.get("lines");
        List<Integer> cIdsList = (List) dic.get("cIds");
        this.slidingLinesList = linesList;

        RectF lFrame;
        // Union of all line frames, truncated to int. With frames (10,20,50,60) and (30,5,80,40),
        // the loop gives x=10, y=5, maxX=80, maxY=60, which makes a 70x55 view at margin (10,5).
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;
        for (VPProjectLineModel lModel: linesList){
            lFrame = lModel.frame;
            if (lFrame.left < x) {
                x = (int) lFrame.left;
            }
            if (lFrame.top < y) {
                y = (int) lFrame.top;
            }
            if (lFrame.right > maxX) {
                maxX = (int) lFrame.right;
            }
            if (lFrame.bottom > maxY) {
                maxY = (int) lFrame.bottom;
            }
        }

        // 设置frame
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxX - x, maxY - y);
        // The margins place the view at the union's top-left inside its FrameLayout parent.
        params.setMargins(x, y, 0, 0);
        setLayoutParams(params);

        // 出始化数据
        VPProjectLinePointModel pointOneModel;
        VPProjectLinePointModel pointTwoModel;
        PointF offsetPoint;
        List<VPProjectLinePointModel> invariantPointsModelList = new ArrayList<>(); // 没动的点
        List<VPProjectLinePointModel> changePointsModelList = new ArrayList<>(); // 动的点
        Path path;
        List<Path> pathsList = new ArrayList<>(); // 路径
        for (VPProjectLineModel lModel: linesList) {
            lFrame = lModel.frame;
            offsetPoint = new PointF(lFrame.left, lFrame.top);
            pointOneModel = new VPProjectLinePointModel(lModel.pointOneModel); // 复制
            pointOneModel.translation(offsetPoint); // 平移
            pointTwoModel = new VPProjectLinePointModel(lModel.pointTwoModel);
            pointTwoModel.translation(offsetPoint); // 平移
            path = new Path(lModel.getPath()); // 复制
            // Line paths are in their own frame's coordinates. Adding the frame origin and
            // subtracting the union origin puts them in this view's coordinates.
            path.offset(offsetPoint.x - x , offsetPoint.y - y); // 偏移

            // An end point moves when its oneId matches one of the moved control ids; otherwise
            // point two is taken as the moving end.
            boolean isOne = false;
            for (int number: cIdsList){

                if (lModel.getOneId() == number) {
                    isOne = true;
                }
            }

            if (isOne) {
                changePointsModelList.add(pointOneModel); // 动的点
                invariantPointsModelList.add(pointTwoModel); // 不动的点
            } else {
                invariantPointsModelList.add(pointOneModel); // 不动的点
                changePointsModelList.add(pointTwoModel); // 动的点
            }
            pathsList.add(path);

        }
        this.invariantPointsModelList = invariantPointsModelList;
        this.changePointsModelList = changePointsModelList;
        this.pathsList = pathsList;
        // Requests a redraw with the new paths.
        invalidate();

    }

    /**
     * pathsList starts empty, so nothing is stroked before calculatePath has created the paint.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (pathsList.size() > 0) {
            for (Path path: pathsList) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * ox,oy is the current touch position and superX,superY is the origin of the clamping area.
     * Returns the box, in parent coordinates, that the rebuilt lines occupy.
     */
    public RectF slidingPath(int ox, int oy, int superX, int superY) {

        // Drag delta from the start point: a start of (100,100) and a touch at (130,90) give an
        // offset of (30,-10). That offset moves each moving end point and its controlsFrame.
        float offsetX = ox - controlX;
        float offsetY = oy - controlY;

        float minX = Integer.MAX_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxX = 0;
        float maxY = 0;
        List<Path> pathsList = new ArrayList<>();

        VPProjectLinePointModel changeModel;
        PointF changePoints;
        RectF changeControlsFrame;
        Path path;
        RectF pathBounds;
        for (int i = 0; i < invariantPointsModelList.size(); i++) {
            changeModel = new VPProjectLinePointModel(changePointsModelList.get(i)); // 复制
            changePoints = changeModel.point;
            changePoints.x += offsetX;
            changePoints.y += offsetY;
            changeControlsFrame = changeModel.controlsFrame;
            changeControlsFrame.offset(offsetX, offsetY);

            // Each line is recomputed between a copy of its fixed end and the shifted moving end,
            // and the loop collects the union of their bounds.
            path = VPProjectLinePointModel.calculateConnectionLinePath(new VPProjectLinePointModel(invariantPointsModelList.get(i)), changeModel);
            pathBounds = new RectF();
            path.computeBounds(pathBounds, true);
            if (pathBounds.left < minX) {
                minX = pathBounds.left;
            }
            if (pathBounds.top < minY) {
                minY = pathBounds.top;
            }
            if (pathBounds.right > maxX) {
                maxX = pathBounds.right;
            }
            if (pathBounds.bottom > maxY) {
                maxY = pathBounds.bottom;
            }


            pathsList.add(path);

        }

        // 预留10个像素
        float left = minX - 10;
        float top = minY - 10;
        float right = maxX + 10;
        float bottom = maxY + 10;

        // After the 10-pixel margin, each edge is clamped to superX..superX+maxWidth and
        // superY..superY+maxHeight. For example, superX=0, maxWidth=500 and bounds 20..600 give
        // left 10 and right 500.
        if (left < superX) {
            left = superX;
        }

        if (right > superX + maxWidth) {
            right = superX + maxWidth;
        }

        if (top < superY) {
            top = superY;
        }
        if (bottom > superY + maxHeight) {
            bottom = superY + maxHeight;
        }

        for (int i = 0; i < pathsList.size(); i++) {
            path = pathsList.get(i);
            pathBounds = new RectF();
            path.computeBounds(pathBounds, true);
            // The x shift reduces to -left and the y shift to -top. This moves the paths from
            // parent coordinates into the returned box's local space.
            path.offset(pathBounds.left - left - pathBounds.left, pathBounds.top - top - pathBounds.top);
        }
        // onDraw uses these paths on the next redraw; this method does not call invalidate itself.
        this.pathsList = pathsList;

        return new RectF(left, top, right, bottom);

    }

}
