/*
 * Models one connection point (an XP or XS socket) on a control of the visual-programming canvas,
 * and computes where it is drawn and whether it can be selected or configured. parsingJson builds
 * the point from its own JSON map plus a shared style map, scales every dp length by the screen
 * density, and ends by rotating the connection-image offsets to suit the point's direction. Sizes
 * and offsets in the style are written as if the point faced the top edge, and the drawing methods
 * rotate them for right, bottom and left. calculateShapePath appends the point's notch to a
 * control outline the caller is already tracing, while calculateRhombShapePath adds a separate
 * closed shape. Both store a private copy in highlightedPath. judgeIsCanSelectAndConfig sets the
 * selection and configuration flags from the owning control's type, and the copy constructor makes
 * an independent duplicate of the geometry, text and lists.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All three rectangles are local to the point: frame sits at the point's offset inside the
 * control, while shapeFrame and the raw connection-image offsets are measured from frame's origin
 * in top-facing coordinates.
 */
public class VPProjectXPXSModel {

    /**
     * Kinds of point, selected by the "type" string ("xp" or "xs"); 0 is the field default, so a
     * missing or unknown type reads as XP.
     */
    public static final int ENUM_VPP_XP = 0;
    public static final int ENUM_VPP_XS = 1;

    /**
     * Shape kinds, parsed from the style's "shape" string; an absent or unknown shape stays 0, the
     * circle.
     */
    public static final int ENUM_VPP_XPXS_CIR = 0;
    public static final int ENUM_VPP_XPXS_RHOMB = 1;
    public static final int ENUM_VPP_XPXS_SQUARE = 2;

    /**
     * Which control edge the point sits on, parsed from "direction"; the default 0 means top.
     */
    public static final int ENUM_VPP_XPXS_DIRECTION_TOP = 0;
    public static final int ENUM_VPP_XPXS_DIRECTION_RIGHT = 1;
    public static final int ENUM_VPP_XPXS_DIRECTION_BOTTOM = 2;
    public static final int ENUM_VPP_XPXS_DIRECTION_LEFT = 3;

    /**
     * Connection states; getConnectStyleStr and setXpxsConnectStyle convert between these and the
     * strings "", "default", "line" and "off".
     */
    public static final int ENUM_VPP_XPXS_CONNECT_NO = 0;
    public static final int ENUM_VPP_XPXS_CONNECT_DEFAULT = 1;
    public static final int ENUM_VPP_XPXS_CONNECT_LINE = 2;
    public static final int ENUM_VPP_XPXS_CONNECT_OFF = 3;


    /**
     * Holds ENUM_VPP_XP or ENUM_VPP_XS; XS flips the notch so it points into the control instead
     * of out of it.
     */
    private int typeStyle;// XPXS类型样式
    private int directionStyle;// XPXS对齐方向样式
    private int xId;// 小控件id
    private int shapeStyle;// 图形样式(圆形、菱形、方形)
    /**
     * Public and replaced outright by parsingJson with a square of side diameter at (0, 0); the
     * path methods add its left/top to the control's origin, so moving it moves the drawn notch.
     */
    public RectF frame = new RectF();// xpxs映射的全局布局位置
    /**
     * Size is shape_width by shape_height and the offset is (shape_x, shape_y), both in pixels.
     * shape_x is the distance along the edge and shape_y the depth from the edge, and each
     * direction rotates them.
     */
    private RectF shapeFrame = new RectF();// 图形映射的全局布局位置
    private int connectionNoImgId;// 连接点未连接的资源图片Id
    private int connectionImgId;// 连接点连接的资源图片Id
    private int connectionLineImgId;// 连接线的资源图片Id
    /**
     * Holds the raw style offsets until calculateConnectionImg overwrites it with the rotated
     * position inside frame.
     */
    private RectF connectionImgFrame = new RectF();// 连接图片映射的全局布局位置
    public VPProjectTextModel textModel;// 文字布局相关
    /**
     * Besides the setters and parsers, setConnectionLineIndex also writes this, forcing
     * ENUM_VPP_XPXS_CONNECT_NO when the index is below 1.
     */
    public int connectStyle;// XP、XS连接类型样式
    public boolean isSelect;// 是否被选中
    /**
     * Null until calculateShapePath or calculateRhombShapePath handles this shape; each call
     * stores a fresh copy, so callers never share the caller-owned path.
     */
    private Path highlightedPath;// 控件图形高亮路径

    /**
     * Values of 1 and up are line numbers; 0, the default, and negatives mean the point has no
     * line.
     */
    private int connectionLineIndex;// 连接线编号
    private boolean isCanSelect;// 是否能够进行选中
    private boolean isCanConfig;// 是否能够配置
    private boolean isMultiSelect;// 是否能够多选
    /**
     * These three lists start empty, but parsingJson assigns whatever the map holds, which is null
     * when the key is absent; the element type is not checked by the cast.
     */
    private List<String> parametersList = new ArrayList<>();// 线程相关参数列表
    private List<String> notCompatList = new ArrayList<>();// 当‘not_compat’是这些数据才绘制
    private List<String> notCompatErrortList = new ArrayList<>();// 当‘not_compat_error’是这些数据才绘制

    public VPProjectXPXSModel() {
    }

    /**
     * Deep copy: rectangles, path and text model are rebuilt through their copy constructors and
     * lists are copied. connectionLineIndex and isSelect are not copied and stay at 0 and false.
     */
    public VPProjectXPXSModel(VPProjectXPXSModel sourceXpxsModel) {
        if (sourceXpxsModel.frame != null) {
            this.frame = new RectF(sourceXpxsModel.frame);
        }
        this.typeStyle = sourceXpxsModel.typeStyle;
        this.directionStyle = sourceXpxsModel.directionStyle;
        this.xId = sourceXpxsModel.xId;
        this.shapeStyle = sourceXpxsModel.shapeStyle;
        if (sourceXpxsModel.shapeFrame != null) {
            this.shapeFrame = new RectF(sourceXpxsModel.shapeFrame);
        }
        this.connectionNoImgId = sourceXpxsModel.connectionNoImgId;
        this.connectionImgId = sourceXpxsModel.connectionImgId;
        this.connectionLineImgId = sourceXpxsModel.connectionLineImgId;
        if (sourceXpxsModel.connectionImgFrame != null) {
            this.connectionImgFrame = new RectF(sourceXpxsModel.connectionImgFrame);
        }
        if (sourceXpxsModel.textModel != null) {
            this.textModel = new VPProjectTextModel(sourceXpxsModel.textModel);
        }
        this.connectStyle = sourceXpxsModel.connectStyle;
        if (sourceXpxsModel.highlightedPath != null) {
            this.highlightedPath = new Path(sourceXpxsModel.highlightedPath);
        }
        this.isCanSelect = sourceXpxsModel.isCanSelect;
        this.isCanConfig = sourceXpxsModel.isCanConfig;
        this.isMultiSelect = sourceXpxsModel.isMultiSelect;

        // An empty or null source list keeps this object's own fresh empty list, so a copy never
        // holds a null list even when the source does.
        if (sourceXpxsModel.parametersList != null && sourceXpxsModel.parametersList.size() > 0) {
            this.parametersList = new ArrayList<>(sourceXpxsModel.parametersList);
        }
        if (sourceXpxsModel.notCompatList != null && sourceXpxsModel.notCompatList.size() > 0) {
            this.notCompatList = new ArrayList<>(sourceXpxsModel.notCompatList);
        }
        if (sourceXpxsModel.notCompatErrortList != null && sourceXpxsModel.notCompatErrortList.size() > 0) {
            this.notCompatErrortList = new ArrayList<>(sourceXpxsModel.notCompatErrortList);
        }
    }

    /// 设置连接线编号
    public void setConnectionLineIndex(int connectionLineIndex)
    {
        // 若小于一则连接点没有连接线
        if (connectionLineIndex < 1) {
            // Only the reset is forced here; an index of 1 or more leaves connectStyle as it was,
            // so the caller must set the connected style separately.
            connectStyle = ENUM_VPP_XPXS_CONNECT_NO;
        }

        this.connectionLineIndex = connectionLineIndex;
    }

    // 设置当前小控件的id
    public void setXpxsId(int xId) {
        this.xId = xId;
    }

    /**
     * 根据Json数据解析XPXS模块信息
     **/
    public static VPProjectXPXSModel parsingJson(Map xpxsMap, Map styleMap) {
        // Every dp length read from the style map is multiplied by VPService's density; for
        // example diameter 20 at density 2.0 becomes a 40 by 40 px frame.
        VPProjectXPXSModel xpModel = new VPProjectXPXSModel();
        // 像素密度与dp转换
        float densityRatio = VPService.sharedInstance().density;

        // 控件类型样式
        String typeStr = (String) xpxsMap.get("type");
        // A null or unknown type leaves typeStyle at 0, so the point is treated as XP.
        if (typeStr != null) {
            switch (typeStr) {
                case "xp":
                    xpModel.typeStyle = ENUM_VPP_XP;
                    break;
                case "xs":
                    xpModel.typeStyle = ENUM_VPP_XS;
                    break;
                default:
                    break;
            }
        }

        // styleMap must hold an entry named by this point's "style". Otherwise xpxsStyleMap is
        // null, and the first get on it below throws NullPointerException.
        String xpxsStyleStr = (String) xpxsMap.get("style");
        Map xpxsStyleMap = (Map) styleMap.get(xpxsStyleStr);

        // 是否能够被多选
        xpModel.isMultiSelect = GlobalTools.objectToBoolean(xpxsMap.get("multi"));
        // 线程相关参数列表
        xpModel.parametersList = (List)xpxsMap.get("parameters");
        // 当’not_compat‘是这些数据才绘制
        xpModel.notCompatList = (List)xpxsMap.get("not_compat");
        // 当’not_compat_error‘是这些数据才绘制
        xpModel.notCompatErrortList = (List)xpxsMap.get("not_compat_error");

        // 整体布局大小
        float diameter = GlobalTools.objectToFloat(xpxsStyleMap.get("diameter")) * densityRatio;
        // The frame always starts at (0, 0). Its position within the control is not part of the
        // style.
        xpModel.frame = new RectF(0, 0, diameter, diameter);
        // 图形映射的全局布局
        xpModel.shapeFrame = new RectF(0, 0, GlobalTools.objectToFloat(xpxsStyleMap.get("shape_width")) * densityRatio,
                GlobalTools.objectToFloat(xpxsStyleMap.get("shape_height")) * densityRatio);
        // Order matters: the size is set first, then offsetTo moves the rectangle without changing
        // that size.
        xpModel.shapeFrame.offsetTo(GlobalTools.objectToFloat(xpxsStyleMap.get("shape_x")) * densityRatio,
                GlobalTools.objectToFloat(xpxsStyleMap.get("shape_y")) * densityRatio);

        // 连接点未连接的资源图片Id
        String connectionNoImgIdStr = (String) xpxsStyleMap.get("connection_no_img");
        // A missing image name leaves the id at 0; the name is turned into a drawable id by
        // VPDrawTools.fileNameToResId.
        if (connectionNoImgIdStr != null) {
            xpModel.connectionNoImgId = VPDrawTools.fileNameToResId(connectionNoImgIdStr);
        }

        // 连接点连接的资源图片Id
        String connectionImgIdStr = (String) xpxsStyleMap.get("connection_img");
        if (connectionImgIdStr != null) {
            xpModel.connectionImgId = VPDrawTools.fileNameToResId(connectionImgIdStr);
        }

        // 连接线的资源图片Id
        String connectionLineImgIdStr = (String) xpxsStyleMap.get("connection_line_img");
        if (connectionLineImgIdStr != null) {
            xpModel.connectionLineImgId = VPDrawTools.fileNameToResId(connectionLineImgIdStr);
        }

        // 连接图片映射的全局布局位置
        float connectionImgDiameter = GlobalTools.objectToFloat(xpxsStyleMap.get("connection_img_diameter")) * densityRatio;
        // At this point the rectangle's left/top are the style's raw offsets (connection_img_x/y),
        // which calculateConnectionImg later reads as inputs.
        xpModel.connectionImgFrame = new RectF(0, 0, connectionImgDiameter, connectionImgDiameter);
        xpModel.connectionImgFrame.offsetTo(GlobalTools.objectToFloat(xpxsStyleMap.get("connection_img_x")) * densityRatio,
                GlobalTools.objectToFloat(xpxsStyleMap.get("connection_img_y")) * densityRatio);

        // 对齐方向样式定义
        String directionStr = (String) xpxsMap.get("direction");
        // A null or unknown direction keeps 0, the top edge, which also decides the image rotation
        // and every path below.
        if (directionStr != null) {
            switch (directionStr) {
                case "top":
                    xpModel.directionStyle = ENUM_VPP_XPXS_DIRECTION_TOP;
                    break;
                case "right":
                    xpModel.directionStyle = ENUM_VPP_XPXS_DIRECTION_RIGHT;
                    break;
                case "bottom":
                    xpModel.directionStyle = ENUM_VPP_XPXS_DIRECTION_BOTTOM;
                    break;
                case "left":
                    xpModel.directionStyle = ENUM_VPP_XPXS_DIRECTION_LEFT;
                    break;
                default:
                    break;
            }
        }

        // xpxs控件ID
        xpModel.xId = GlobalTools.objectToInt(xpxsMap.get("id"));

        // 图形样式
        String shapeStr = (String) xpxsStyleMap.get("shape");
        // Only "cir", "rhomb" and "square" are recognised; anything else leaves the circle value
        // 0.
        if (shapeStr != null) {
            switch (shapeStr) {
                case "cir":
                    xpModel.shapeStyle = ENUM_VPP_XPXS_CIR;
                    break;
                case "rhomb":
                    xpModel.shapeStyle = ENUM_VPP_XPXS_RHOMB;
                    break;
                case "square":
                    xpModel.shapeStyle = ENUM_VPP_XPXS_SQUARE;
                    break;
                default:
                    break;
            }
        }

        // 文字布局相关数据解析
        Map textMap = (Map) xpxsStyleMap.get("text");
        // A style without a "text" map leaves textModel null, and calculateTextFrame must then not
        // be called because it dereferences textModel. The label's look comes from the style, its
        // string from the point map.
        if (textMap != null) {
            VPProjectTextModel textModel = VPProjectTextModel.parsingJson(textMap, styleMap);
            textModel.text = (String) xpxsMap.get("text");// 标题文字

            xpModel.textModel = textModel;
        }

        // Must run last, after direction, shapeFrame and connectionImgFrame have all been filled
        // in from the maps above.
        xpModel.calculateConnectionImg();

        return xpModel;
    }

    // 设置XPXS连接类型样式
    public void setXpxsConnectStyle(String string) {
        // Accepts "off", unlike parsingConnectJson, and maps any other string to NO; a null
        // argument throws NullPointerException from the string switch.
        switch (string) {
            case "default":
                connectStyle = ENUM_VPP_XPXS_CONNECT_DEFAULT;
                break;
            case "line":
                connectStyle = ENUM_VPP_XPXS_CONNECT_LINE;
                break;
            case "off":
                connectStyle = ENUM_VPP_XPXS_CONNECT_OFF;
                break;
            default:
                connectStyle = ENUM_VPP_XPXS_CONNECT_NO;
                break;
        }
    }

    // 针对XS/XP的连接数据解析
    public void parsingConnectJson(Map connectXspMap) {

        String xspStyleStr = (String) connectXspMap.get("style");
        // Only "default" and "line" are recognised here; "off" and unknown values become NO, and a
        // missing "style" key throws NullPointerException in the switch.
        switch (xspStyleStr) {
            case "default":
                connectStyle = ENUM_VPP_XPXS_CONNECT_DEFAULT;
                break;
            case "line":
                connectStyle = ENUM_VPP_XPXS_CONNECT_LINE;
                break;
            default:
                connectStyle = ENUM_VPP_XPXS_CONNECT_NO;
                break;
        }
    }

    // 绘制XP/XS图形路径
    public void calculateShapePath(Path path, RectF controlFrame) {

        // Absolute canvas position of the point's frame. controlFrame is the owning control's
        // rectangle in the same coordinates as the caller's path.
        float startX = controlFrame.left + frame.left;// 控件实际放置x坐标
        float startY = controlFrame.top + frame.top;// 控件实际放置y坐标
        float diameter = frame.width();// xpxs直径

        float shapeX = shapeFrame.left;// 图形x坐标
        float shapeY = shapeFrame.top;// 图形y坐标
        float shapeWidth = shapeFrame.width();// 图形宽度
        float shapeHeight = shapeFrame.height();// 图形高度

        // Set only by the four direction cases of the rhomb branch; when it stays false, the rhomb
        // draws nothing and highlightedPath is left as it was.
        boolean isDrawRhomb = false;// 为真时绘制菱形路径

        Path tempHighlightedPath = null;//高亮路径

        // 图形绘制
        switch (shapeStyle) {
            // Draws a half circle centred on the control edge. With RIGHT, arcLeft = right -
            // radius; for example right 300 and width 20 give an oval from 290 to 310. The
            // along-edge offset shape_x becomes arcTop because the style is written for the top
            // edge.
            case ENUM_VPP_XPXS_CIR: {
                float arcLeft = 0, arcTop = 0;// 圆弧左边坐标
                float radius = shapeWidth * 0.5f;// 半径（高度与宽度一致）
                int sweepAngle = 180;// 扫描角度
                int startAngle = 0;// 起始角度

                // Only the left and right edges are handled; for other directions arcLeft/arcTop
                // stay 0 and startAngle stays 0.
                switch (directionStyle) {
                    case ENUM_VPP_XPXS_DIRECTION_RIGHT:// 右边
                        arcLeft = controlFrame.right - radius;
                        arcTop = startY + shapeX;
                        startAngle = 270;
                        break;
                    case ENUM_VPP_XPXS_DIRECTION_LEFT:// 左边
                        arcLeft = controlFrame.left - radius;
                        arcTop = startY + shapeX;
                        startAngle = 90;
                        break;
                    default:
                        break;
                }

                // Android angles start at 3 o'clock and grow clockwise. On the right edge, start
                // 270 with +180 runs top→right→bottom, so the bump sits outside the control; -180
                // runs top→left→bottom, into the control.
                if (typeStyle == ENUM_VPP_XS) {// XS类型
                    sweepAngle = -sweepAngle;// XS类型则反向
                }

                // forceMoveTo is false, so arcTo first draws a line from the path's current point
                // to the arc's start, joining the notch to the outline the caller is tracing.
                path.arcTo(new RectF(arcLeft, arcTop, arcLeft + shapeWidth, arcTop + shapeHeight),
                        startAngle, sweepAngle, false);

                // A separate path holds the same arc for highlighting; on an empty path arcTo
                // simply starts at the arc's first point.
                tempHighlightedPath = new Path();
                tempHighlightedPath.arcTo(new RectF(arcLeft, arcTop, arcLeft + shapeWidth, arcTop + shapeHeight),
                        startAngle, sweepAngle, false);

                break;
            }
            case ENUM_VPP_XPXS_RHOMB: {
                PointF startPoint = new PointF();// 起始点
                PointF controlPoint = new PointF();// 绘制三角形弧度作用点
                PointF endPoint1 = new PointF();// 三角形结束点
                PointF endPoint2 = new PointF();// 结束点1
                PointF endPoint3 = new PointF();// 结束点2

                float halfWidth = shapeWidth * 0.5f;// 图形宽度的一半
                float halfHeight = shapeHeight * 0.5f;// 图形高度的一半
                // Example: diameter 40, shapeHeight 20, shapeY 4 gives (40 - 20)/2 - 4 = 6. A
                // positive value gives a four-sided cut, while shapeY of 10 or more gives 0 or
                // less and so a plain triangle.
                float directionEdgeHeight = (diameter - shapeHeight) * 0.5f - shapeY;// 根据所在方向上对齐方向的边的直径-图形高度的一半
                float arcWidth = 0;// 绘制弧度时所在边的宽度

                boolean isTriangle = true;// 三角形
                if (directionEdgeHeight > 0) {
                    isTriangle = false;
                    double angle = Math.atan(halfWidth / halfHeight);
                    // The rhombus's width at distance t from its tip is 2t·halfWidth/halfHeight,
                    // and here t = halfHeight - directionEdgeHeight. For example halves 10 and 10
                    // with edge height 6 give t = 4 and arcWidth = 8.
                    arcWidth = (float) ((halfHeight - directionEdgeHeight) * Math.tan(angle) * 2);
                }

                switch (directionStyle) {
                    case ENUM_VPP_XPXS_DIRECTION_TOP:// 上面
                        // 存在直径-图形高度
                        if (directionEdgeHeight > 0) {
                            // With shapeWidth 20 and arcWidth 8, the outline leaves the edge (20 -
                            // 8)/2 = 6 into the shape, runs to the side corner 6 px above the
                            // edge, then to the tip and the other corner, and returns to the edge
                            // at 14.
                            startPoint.set(startX + shapeX, controlFrame.top);
                            controlPoint.set(startPoint.x, startPoint.y - directionEdgeHeight);

                            // 计算绘制之间是如何，图形宽的差值，图形宽度与差值的一半的和
                            startPoint.set(startPoint.x + (shapeWidth - arcWidth) * 0.5f, startPoint.y);
                            endPoint3.set(startPoint.x + arcWidth, startPoint.y);
                        } else {
                            controlPoint.set(startX + shapeX, controlFrame.top);
                        }
                        // The tip's y is startY + shapeY for XP. For XS it moves down by
                        // shapeHeight, so the rhombus points into the control.
                        endPoint1.set(controlPoint.x + halfWidth, startY + shapeY);
                        endPoint2.set(controlPoint.x + shapeWidth, controlPoint.y);

                        if (typeStyle == ENUM_VPP_XS) {// XS类型则按Y轴正向移动图形高度
                            endPoint1.y = endPoint1.y + shapeHeight;
                        }

                        isDrawRhomb = true;
                        break;
                    case ENUM_VPP_XPXS_DIRECTION_RIGHT:// 右边
                        // 存在直径-图形高度
                        if (directionEdgeHeight > 0) {
                            // The same construction as the top edge rotated a quarter turn: x and
                            // y swap roles, and the depth grows in +x away from
                            // controlFrame.right.
                            startPoint.set(controlFrame.right, startY + shapeX);
                            controlPoint.set(startPoint.x + directionEdgeHeight, startPoint.y);
                            startPoint.y = startPoint.y + (shapeWidth - arcWidth) / 2;
                            endPoint3.set(startPoint.x, startPoint.y + arcWidth);
                        } else {
                            controlPoint.set(controlFrame.right, startY + shapeX);
                        }
                        // halfHeight runs across the edge (x) and halfWidth along it (y), which is
                        // the top-edge geometry turned 90° clockwise.
                        endPoint1.set(controlPoint.x + halfHeight, controlPoint.y + halfWidth);
                        endPoint2.set(controlPoint.x, controlPoint.y + shapeWidth);

                        if (typeStyle == ENUM_VPP_XS) {// XS类型则按X轴负向移动图形高度
                            endPoint1.x = endPoint1.x - shapeHeight;
                        }

                        isDrawRhomb = true;
                        break;
                    case ENUM_VPP_XPXS_DIRECTION_BOTTOM:// 下面
                        // 存在直径-图形高度
                        if (directionEdgeHeight > 0) {
                            // The bottom edge is traced right to left, so the along-edge offset is
                            // measured back from startX + diameter and the points step in -x.
                            startPoint.set(startX + diameter - shapeX, controlFrame.bottom);
                            controlPoint.set(startPoint.x, startPoint.y + directionEdgeHeight);

                            // 计算绘制之间是如何，图形宽的差值，图形宽度与差值的一半的和
                            startPoint.set(startPoint.x - (shapeWidth - arcWidth) / 2, startPoint.y);
                            endPoint3.set(startPoint.x - arcWidth, startPoint.y);
                        } else {
                            controlPoint.set(startX + diameter - shapeX, controlFrame.bottom);
                        }
                        endPoint1.set(controlPoint.x - halfWidth, startY + diameter - shapeY);
                        endPoint2.set(controlPoint.x - shapeWidth, controlPoint.y);

                        if (typeStyle == ENUM_VPP_XS) {// XS类型则按Y轴负向移动图形高度
                            endPoint1.y = endPoint1.y - shapeHeight;
                        }

                        isDrawRhomb = true;
                        break;
                    case ENUM_VPP_XPXS_DIRECTION_LEFT:// 左边
                        // 存在直径-图形高度
                        if (directionEdgeHeight > 0) {
                            // The left edge is traced bottom to top, so the start is measured up
                            // from startY + diameter and the points step in -y.
                            startPoint.set(controlFrame.left, startY + diameter - shapeX);
                            controlPoint.set(startPoint.x - directionEdgeHeight, startPoint.y);
                            startPoint.y = startPoint.y - (shapeWidth - arcWidth) / 2;
                            endPoint3.set(startPoint.x, startPoint.y - arcWidth);
                        } else {
                            controlPoint.set(controlFrame.left, startY + diameter - shapeX);
                        }
                        endPoint1.set(controlPoint.x - halfHeight, controlPoint.y - halfWidth);
                        endPoint2.set(controlPoint.x, controlPoint.y - shapeWidth);

                        if (typeStyle == ENUM_VPP_XS) {// XS类型则按X轴正向移动图形高度
                            endPoint1.x = endPoint1.x + shapeHeight;
                        }

                        isDrawRhomb = true;
                        break;
                    default:
                        break;
                }

                // The caller's outline gets lineTo segments joining it to the notch. The highlight
                // path begins with moveTo and is left open, not closed.
                if (isDrawRhomb) {
                    tempHighlightedPath = new Path();

                    // 退化为三角形
                    if (isTriangle) {
                        path.lineTo(controlPoint.x, controlPoint.y);
                        path.lineTo(endPoint1.x, endPoint1.y);
                        path.lineTo(endPoint2.x, endPoint2.y);

                        tempHighlightedPath.moveTo(controlPoint.x, controlPoint.y);
                        tempHighlightedPath.lineTo(endPoint1.x, endPoint1.y);
                        tempHighlightedPath.lineTo(endPoint2.x, endPoint2.y);
                    } else {// 四边形
                        path.lineTo(startPoint.x, startPoint.y);
                        path.lineTo(controlPoint.x, controlPoint.y);
                        path.lineTo(endPoint1.x, endPoint1.y);
                        path.lineTo(endPoint2.x, endPoint2.y);
                        path.lineTo(endPoint3.x, endPoint3.y);

                        tempHighlightedPath.moveTo(startPoint.x, startPoint.y);
                        tempHighlightedPath.lineTo(controlPoint.x, controlPoint.y);
                        tempHighlightedPath.lineTo(endPoint1.x, endPoint1.y);
                        tempHighlightedPath.lineTo(endPoint2.x, endPoint2.y);
                        tempHighlightedPath.lineTo(endPoint3.x, endPoint3.y);
                    }
                }
                break;
            }
            // Only the top edge is handled; for other directions all four points stay at (0, 0).
            case ENUM_VPP_XPXS_SQUARE: {
                PointF startPoint = new PointF();// 起始点
                PointF controlPoint = new PointF();// 第一条直线控制点
                PointF endPoint1 = new PointF();// 第一条直线结束点
                PointF endPoint2 = new PointF();// 第二条直线结束点

                switch (directionStyle) {
                    case ENUM_VPP_XPXS_DIRECTION_TOP: {
                        startPoint.set(startX + shapeX, controlFrame.top);
                        controlPoint.set(startPoint.x, startPoint.y);

                        float height = shapeHeight * 0.5f;
                        // XP raises the square by half its height above the control's top edge; XS
                        // lowers it by the same amount into the control. shapeY is not used by the
                        // square.
                        if (typeStyle == ENUM_VPP_XP) {// XP类型则向上提升半个图形高度
                            controlPoint.y = controlPoint.y - height;
                        } else {// XS反向
                            controlPoint.y = controlPoint.y + height;
                        }

                        // The notch runs up or down from the edge, across shapeWidth, and back to
                        // the edge at the right side of the shape.
                        endPoint1.set(controlPoint.x + shapeWidth, controlPoint.y);
                        endPoint2.set(endPoint1.x, startPoint.y);
                        break;
                    }
                    default:
                        break;
                }

                path.lineTo(startPoint.x, startPoint.y);
                path.lineTo(controlPoint.x, controlPoint.y);
                path.lineTo(endPoint1.x, endPoint1.y);
                path.lineTo(endPoint2.x, endPoint2.y);

                tempHighlightedPath = new Path();
                tempHighlightedPath.moveTo(startPoint.x, startPoint.y);
                tempHighlightedPath.lineTo(controlPoint.x, controlPoint.y);
                tempHighlightedPath.lineTo(endPoint1.x, endPoint1.y);
                tempHighlightedPath.lineTo(endPoint2.x, endPoint2.y);
                break;
            }
            default:
                break;
        }

        // An unhandled shape leaves tempHighlightedPath null, so the previous highlightedPath
        // stays in place.
        if (tempHighlightedPath != null) {
            highlightedPath = new Path(tempHighlightedPath);
        }
    }

    /** 绘制菱形图形路径 **/
    public void calculateRhombShapePath(Path path, RectF controlFrame) {

        // Unlike calculateShapePath, this adds whole closed figures as separate subpaths rather
        // than extending the caller's outline, and it handles circles and squares too.
        float startX = controlFrame.left + frame.left;// 控件实际放置x坐标
        float startY = controlFrame.top + frame.top;// 控件实际放置y坐标
        float diameter = frame.width();// xpxs直径

        float shapeX = shapeFrame.left;// 图形x坐标
        float shapeY = shapeFrame.top;// 图形y坐标
        float shapeWidth = shapeFrame.width();// 图形宽度
        float shapeHeight = shapeFrame.height();// 图形高度

        Path tempHighlightedPath = null;// 图形绘制路径

        // 图形绘制
        switch (shapeStyle) {
            // For the right or left edge the full circle is centred on that control edge, offset
            // along it by shape_x plus the radius. Other directions leave the centre at (0, 0).
            case ENUM_VPP_XPXS_CIR: {
                PointF centerPoint = new PointF();// 圆点
                float radius = shapeWidth * 0.5f;// 半径（高度与宽度一致）

                switch (directionStyle) {
                    case ENUM_VPP_XPXS_DIRECTION_RIGHT:// 右边
                        centerPoint.set(controlFrame.right, startY + shapeX + radius);
                        break;
                    case ENUM_VPP_XPXS_DIRECTION_LEFT:// 左边
                        centerPoint.set(controlFrame.left, startY + shapeX + radius);
                        break;
                    default:
                        break;
                }

                tempHighlightedPath = new Path();
                tempHighlightedPath.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW);

                break;
            }
            case ENUM_VPP_XPXS_RHOMB: {
                float halfWidth = shapeWidth * 0.5f;// 图形宽度的一半
                float halfHeight = shapeHeight * 0.5f;// 图形高度的一半

                PointF topPoint = new PointF();
                PointF rightPoint = new PointF();
                PointF bottomPoint = new PointF();
                PointF leftPoint = new PointF();

                switch (directionStyle) {
                    case ENUM_VPP_XPXS_DIRECTION_TOP: {// 上面
                        // 图形顶部点，水平方向为半个图形宽度，垂直方向为图形y坐标
                        topPoint.set(startX + shapeX + halfWidth, startY + shapeY);
                        // 图形右方点，为顶部点基础上移动半个图形高和半个图形宽
                        rightPoint.set(topPoint.x + halfWidth, topPoint.y + halfHeight);
                        // 其它点类推
                        bottomPoint.set(topPoint.x, rightPoint.y + halfHeight);
                        leftPoint.set(startX + shapeX, rightPoint.y);
                        break;
                    }
                    case ENUM_VPP_XPXS_DIRECTION_RIGHT: {// 右边
                        // The other three directions rotate those four points about the frame
                        // centre: shape_y becomes depth from that frame edge and shape_x the
                        // offset along it.
                        topPoint.set(startX + diameter - shapeY, startY + shapeX + halfWidth);
                        rightPoint.set(topPoint.x - halfHeight, topPoint.y + halfWidth);
                        bottomPoint.set(rightPoint.x - halfHeight, topPoint.y);
                        leftPoint.set(rightPoint.x, topPoint.y - halfWidth);
                        break;
                    }
                    case ENUM_VPP_XPXS_DIRECTION_BOTTOM: {// 下面
                        topPoint.set(startX + diameter - shapeX - halfWidth, startY + diameter - shapeY);
                        rightPoint.set(topPoint.x - halfWidth, topPoint.y - halfHeight);
                        bottomPoint.set(topPoint.x, rightPoint.y - halfHeight);
                        leftPoint.set(topPoint.x + halfWidth, rightPoint.y);
                        break;
                    }
                    case ENUM_VPP_XPXS_DIRECTION_LEFT: {// 左边
                        topPoint.set(startX + shapeY, startY + diameter - shapeX - halfWidth);
                        rightPoint.set(topPoint.x + halfHeight, topPoint.y - halfWidth);
                        bottomPoint.set(rightPoint.x + halfHeight, topPoint.y);
                        leftPoint.set(rightPoint.x, topPoint.y + halfWidth);
                        break;
                    }
                    default:
                        break;
                }

                tempHighlightedPath = new Path();
                tempHighlightedPath.moveTo(topPoint.x, topPoint.y);
                tempHighlightedPath.lineTo(rightPoint.x, rightPoint.y);
                tempHighlightedPath.lineTo(bottomPoint.x, bottomPoint.y);
                tempHighlightedPath.lineTo(leftPoint.x, leftPoint.y);
                tempHighlightedPath.close();

                break;
            }
            // Only the bottom edge is handled: the rectangle straddles controlFrame.bottom, half
            // above and half below; other directions put it at (0, 0).
            case ENUM_VPP_XPXS_SQUARE: {
                float halfHeight = shapeHeight * 0.5f;// 图形高度的一半

                float startPointX = 0;
                float startPointY = 0;

                switch (directionStyle) {
                    case ENUM_VPP_XPXS_DIRECTION_BOTTOM: {
                        startPointX = startX + shapeX;
                        startPointY = controlFrame.bottom - halfHeight;
                        break;
                    }
                    default:
                        break;
                }

                tempHighlightedPath = new Path();
                tempHighlightedPath.addRect(startPointX, startPointY,
                        startPointX + shapeWidth, startPointY + shapeHeight, Path.Direction.CW);

                break;
            }
            default:
                break;
        }

        // addPath appends the figure as its own subpath in the caller's path, and the stored
        // highlight is an independent copy.
        if (tempHighlightedPath != null) {
            path.addPath(tempHighlightedPath);
            highlightedPath = new Path(tempHighlightedPath);
        }
    }

    // 绘制XPXS上方的文字
    public void calculateTextFrame(RectF controlFrame) {
        // These are the control's width and height, not its position, so the text frame is
        // relative to the control's top-left corner.
        float startX = controlFrame.width();// 控件宽度
        float startY = controlFrame.height();// 控件高度

        float arcX = frame.left;// xpxs x坐标
        float arcY = frame.top;// xpxs y坐标
        float diameter = frame.width();// xpxs直径
        float height = frame.height();// xpxs高度

        float textWidth = textModel.getTextWidth();// 文字宽度
        // Two pixels are added to the font size as the line height; margin is the inset from the
        // control edge.
        float textHeight = textModel.getFontSize() + 2;// 文字高度
        float margin = textModel.getMargin();// 文字微调间距

        Layout.Alignment alignmentStyle = Layout.Alignment.ALIGN_NORMAL;
        RectF textFrame = new RectF();

        switch (directionStyle) {
            case ENUM_VPP_XPXS_DIRECTION_TOP:// 上方
                // Centred on the point along the edge: with diameter 40, text width 30 and
                // frame.left 50, left = 5 + 50 = 55, and top is just margin below the control top.
                textFrame.left = (diameter - textWidth) * 0.5f + arcX;
                textFrame.top = margin;
                textFrame.right = textFrame.left + textWidth;
                textFrame.bottom = textFrame.top + textHeight;

                alignmentStyle = Layout.Alignment.ALIGN_CENTER;
                break;
            case ENUM_VPP_XPXS_DIRECTION_RIGHT:// 右方
                // On the right edge the label's right side sits margin inside the control's right
                // side, with ALIGN_OPPOSITE text.
                textFrame.left = startX - margin - textWidth;
                textFrame.top = (height - textHeight) * 0.5f + arcY;
                textFrame.right = textFrame.left + textWidth;
                textFrame.bottom = textFrame.top + textHeight;

                alignmentStyle = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case ENUM_VPP_XPXS_DIRECTION_BOTTOM:// 下方
                textFrame.left = (diameter - textWidth) * 0.5f + arcX;
                // On the bottom edge the label's bottom sits margin above the control's bottom.
                textFrame.top = startY - margin - textHeight;
                textFrame.right = textFrame.left + textWidth;
                textFrame.bottom = textFrame.top + textHeight;

                alignmentStyle = Layout.Alignment.ALIGN_CENTER;
                break;
            case ENUM_VPP_XPXS_DIRECTION_LEFT:// 左方
                // On the left edge the alignment stays ALIGN_NORMAL; an unknown direction leaves
                // an empty (0,0,0,0) frame.
                textFrame.left = margin;
                textFrame.top = (height - textHeight) * 0.5f + arcY;
                textFrame.right = textFrame.left + textWidth;
                textFrame.bottom = textFrame.top + textHeight;
                break;
            default:
                break;
        }

        // A new RectF replaces textModel.frame on each call, so earlier references to the old
        // frame are not updated.
        textModel.frame = textFrame;
        textModel.fontAlignmentStyle = alignmentStyle;
    }

    // 根据连接样式获取字符串
    public String getConnectStyleStr() {
        // NO maps to "" and setXpxsConnectStyle turns "" back into NO, so the strings convert back
        // and forth; a value outside the four constants returns null.
        String connectStr = null;

        switch (connectStyle) {
            case ENUM_VPP_XPXS_CONNECT_NO:
                connectStr = "";
                break;
            case ENUM_VPP_XPXS_CONNECT_DEFAULT:
                connectStr = "default";
                break;
            case ENUM_VPP_XPXS_CONNECT_LINE:
                connectStr = "line";
                break;
            case ENUM_VPP_XPXS_CONNECT_OFF:
                connectStr = "off";
                break;
            default:
                break;
        }

        return connectStr;
    }

    /**
     * 判断能否选中与配置
     **/
    public void judgeIsCanSelectAndConfig(VPProjectControlModel controlModel) {
        // 默认不能配置
        isCanConfig = false;

        // 根据控件类型判断能否被配置
        switch (controlModel.controlTypeStyle) {
            // Main controls are always configurable. Their return skips the selection logic below,
            // and so does the extension case's.
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
                isCanConfig = true;
                return;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:
                // An extension point is configurable only when its id is not 1 and it has no
                // parameter list; a null list counts as empty.
                if (xId != 1) {
                    // 当没有包含线程参数的时候
                    if (parametersList == null || parametersList.size() == 0) {
                        isCanConfig = true;
                    }
                }
                return;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:
                // Switch controls fall through to the selection checks after this, unlike main and
                // extension.
                if (directionStyle == ENUM_VPP_XPXS_DIRECTION_TOP || directionStyle == ENUM_VPP_XPXS_DIRECTION_RIGHT) {// 为上或者右方向
                    isCanConfig = true;
                }
                break;
            default:
                break;
        }

        // XS不进行选中判断
        if (typeStyle == ENUM_VPP_XS) {
            return;
        }

        // 只有XP菱形连接点进行选中判断
        if (shapeStyle == ENUM_VPP_XPXS_RHOMB) {
            switch (connectStyle) {
                case ENUM_VPP_XPXS_CONNECT_NO:
                    // An unconnected XP rhombus is selectable, except on the left edge of an
                    // if-else control and on the left or top edge of a switch control.
                    isCanSelect = true;
                    switch (controlModel.controlTypeStyle) {
                        case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:// 左方不能作为连接点
                            if (directionStyle == ENUM_VPP_XPXS_DIRECTION_LEFT) {
                                isCanSelect = false;
                            }
                            break;
                        case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:// 左、上连接点不能够被选择
                            if (directionStyle == ENUM_VPP_XPXS_DIRECTION_LEFT || directionStyle == ENUM_VPP_XPXS_DIRECTION_TOP) {
                                isCanSelect = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case ENUM_VPP_XPXS_CONNECT_LINE:// 连接线连接的连接点可以进行选择
                    // 当连接点可以多选时才能被选择
                    if (isMultiSelect) {
                        isCanSelect = true;
                    } else {
                        isCanSelect = false;
                    }
                    break;
                case ENUM_VPP_XPXS_CONNECT_DEFAULT:
                case ENUM_VPP_XPXS_CONNECT_OFF:
                    isCanSelect = false;
                    break;
                default:
                    break;
            }
        }
    }

    // 计算连接图片位置
    private void calculateConnectionImg() {
        // Rotates the image offset about the frame centre. For diameter 40, shape (10,4), image
        // offset (2,2) and size 8: top gives (12,6), right (26,12), bottom (20,26) and left
        // (6,20).
        float diameter = frame.width();// xpxs直径

        float shapeStartX = shapeFrame.left;// 图形起始x坐标
        float shapeStartY = shapeFrame.top;// 图形起始y坐标

        float imageStartX = connectionImgFrame.left;// 图片起始x坐标
        float imageStartY = connectionImgFrame.top;// 图片起始y坐标
        float imageDiameter = connectionImgFrame.width();// 图片直径

        switch (directionStyle) {
            case ENUM_VPP_XPXS_DIRECTION_TOP:// 上
                // offsetTo reads the current left/top as the raw offsets and overwrites them, so
                // the method gives the intended result only once per parse; parsingJson calls it
                // exactly once.
                connectionImgFrame.offsetTo(shapeStartX + imageStartX, shapeStartY + imageStartY);
                break;
            case ENUM_VPP_XPXS_DIRECTION_RIGHT:// 右
                connectionImgFrame.offsetTo(diameter - shapeStartY - imageStartY - imageDiameter, shapeStartX + imageStartX);
                break;
            case ENUM_VPP_XPXS_DIRECTION_BOTTOM:// 下
                connectionImgFrame.offsetTo(diameter - shapeStartX - imageStartX - imageDiameter,
                        diameter - shapeStartY - imageStartY - imageDiameter);
                break;
            case ENUM_VPP_XPXS_DIRECTION_LEFT:// 左
                connectionImgFrame.offsetTo(shapeStartY + imageStartY, diameter - shapeStartX - imageStartX - imageDiameter);
                break;
            default:
                break;
        }
    }

    // 获取控件类型样式
    public int getTypeStyle() {
        return typeStyle;
    }

    // 获取控件对齐方向样式
    public int getDirectionStyle() {
        return directionStyle;
    }

    // 获取小控件id
    public int getXId() {
        return xId;
    }

    // 获取图形样式(圆形、菱形、方形)
    public int getShapeStyle() {
        return shapeStyle;
    }

    // 获取图形映射的全局布局位置
    public RectF getShapeFrame() {
        // Returns the model's own RectF, not a copy; changes made by the caller alter the shape
        // geometry used by later path calculations.
        return shapeFrame;
    }

    // 获取连接点未连接的资源图片Id
    public int getConnectionNoImgId() {
        return connectionNoImgId;
    }

    // 获取连接点连接的资源图片Id
    public int getConnectionImgId() {
        return connectionImgId;
    }

    // 获取连接线的资源图片Id
    public int getConnectionLineImgId() {
        return connectionLineImgId;
    }

    // 获取连接图片映射的全局布局位置
    public RectF getConnectionImgFrame() {
        // After parsingJson this is the rotated position inside frame, not the raw style offset.
        return connectionImgFrame;
    }

    // 控件图形高亮路径
    public Path getHighlightedPath() {
        // Null until a path calculation has handled this point's shape.
        return highlightedPath;
    }

    // 是否能够进行选中
    public boolean getIsCanSelect() {
        // Meaningful only after judgeIsCanSelectAndConfig; it keeps stale values across calls in
        // the branches that do not assign it.
        return isCanSelect;
    }

    // 是否能够进行配置
    public boolean getIsCanConfig() {
        return isCanConfig;
    }

    // 连接点是否能够连接多根连接线
    public boolean getIsMultiSelect() {
        return isMultiSelect;
    }

    // 获取连接线编号
    public int getConnectionLineIndex() {
        // Values below 1 mean the point has no connection line.
        return connectionLineIndex;
    }

    // 线程相关参数列表
    public List<String> getParametersList() {
        // May be null after parsingJson when the point map has no "parameters" key;
        // judgeIsCanSelectAndConfig treats null as empty.
        return parametersList;
    }

    // 当’not_compat‘是这些数据才绘制
    public List<String> getNotCompatList() {
        // May be null after parsingJson when "not_compat" is absent from the point map.
        return notCompatList;
    }

    // 当’not_compat_error‘是这些数据才绘制
    public List<String> getNotCompatErrortList() {
        // May be null after parsingJson when "not_compat_error" is absent from the point map.
        return notCompatErrortList;
    }
}
