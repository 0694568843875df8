/*
 * Routes and draws a smooth wire between two connection anchors on canvas controls. Each model
 * holds an anchor point, the frame of the control it sits on, and a side code, and translation
 * moves point and frame together. calculateConnectionLinePath pushes both anchors 18 units outward
 * from their sides and picks a routing case from the pair of side codes. In that case it moves the
 * two pushed-out points and adds up to three bend points so the wire runs beside the frames rather
 * than through them. The ordered points then go to calculateCurvePath, which rounds every corner
 * with quadratic segments.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class VPProjectLinePointModel {

    /**
     * Anchor in canvas coordinates; routing puts this very object first or last in the point list,
     * and translation mutates it in place.
     */
    public PointF point = new PointF();
    /**
     * Bounds of the control that owns the anchor; routing compares its edges with the other end to
     * decide which way the wire must go around.
     */
    public RectF controlsFrame = new RectF();
    /*
    * 点位方向
    * 0-上侧  1-右侧  2-底侧  3-左侧
    * */
    public int direction;

    /**
     * Leaves the anchor at (0,0), the frame empty and the side code 0 (top).
     */
    public VPProjectLinePointModel() {
    }

    /*
    * 使用另一个对象初始化
    * */
    public VPProjectLinePointModel(VPProjectLinePointModel another) {
        // New PointF and RectF objects are made so the copy can be translated without moving the
        // source; a null source field leaves this copy's own default object.
        if (another.point != null) {
            point = new PointF();
            point.set(another.point.x, another.point.y);
        }
        direction = another.direction;
        if (another.controlsFrame != null) {
            controlsFrame = new RectF(another.controlsFrame);
        }
    }

    /*
    * 计算连接这两个点的路径
    * */
    public static Path calculateConnectionLinePath(VPProjectLinePointModel start, VPProjectLinePointModel end) {
        // Both frames and both points are dereferenced without checks, so each end must have them
        // set before routing.
        PointF startPoint = start.point;
        PointF extensionStartPoint;
        int startDirection = start.direction;
        RectF startControlsFrame = start.controlsFrame;
        float startMaxX = startControlsFrame.right;
        float startMaxY = startControlsFrame.bottom;

        PointF endPoint = end.point;
        PointF extensionEndPoint;
        int endDirection = end.direction;
        RectF endControlsFrame = end.controlsFrame;
        float endMaxX = endControlsFrame.right;
        float endMaxY = endControlsFrame.bottom;

        // 根据方向延长点位
        extensionStartPoint = calculateExtensionPoint(startDirection, startPoint);
        // The extension points are fresh objects, so the switch below can reshape them without
        // touching the anchors.
        extensionEndPoint = calculateExtensionPoint(endDirection, endPoint);

        // 起点方向 * 10 + 终点方向
        int directionWay = startDirection * 10 + endDirection;
        // The s_ flags compare the two extension points: end extension above (smaller y) or left
        // of the start extension.
        boolean s_atTop = extensionEndPoint.y < extensionStartPoint.y;
        boolean s_atLeft = extensionEndPoint.x < extensionStartPoint.x;
        // The c_ flags tell whether the end frame lies wholly above, right of, below or left of
        // the start frame, with no overlap on that axis.
        boolean c_atTop = endMaxY < startControlsFrame.top;
        boolean c_atRight = endControlsFrame.left > startMaxX;
        boolean c_atBottom = endControlsFrame.top > startMaxY;
        boolean c_atLeft = endMaxX < startControlsFrame.left;
        // The p_ flags say where the end frame sits relative to the start extension, e.g. p_atTop
        // means the point is below the end frame's bottom; with neither p_atLeft nor p_atRight,
        // the point's x is within the end frame's width.
        boolean p_atTop = extensionStartPoint.y > endMaxY;
        boolean p_atRight = extensionStartPoint.x < endControlsFrame.left;
        boolean p_atBottom = extensionStartPoint.y < endControlsFrame.top;
        boolean p_atLeft = extensionStartPoint.x > endMaxX;
        // The p1_ flags mirror the p_ flags: where the start frame sits relative to the end
        // extension.
        boolean p1_atTop = extensionEndPoint.y > startMaxY;
        boolean p1_atRight = extensionEndPoint.x < startControlsFrame.left;
        boolean p1_atBottom = extensionEndPoint.y < startControlsFrame.top;
        boolean p1_atLeft = extensionEndPoint.x > startMaxX;

        // Only the first pointNumbers of these bend points reach the path, so their default values
        // never show.
        PointF dp1 = new PointF();
        PointF dp2 = new PointF();
        PointF dp3 = new PointF();

        // 是否保留终点的延长点
        boolean needExtensionEndPoint = true;

        // 根据根据连接线方向来确定连接方式 是否需要转折点 如果需要则有几个转折点
        // 需要几个点位
        int pointNumbers = 0;

        // Both on top: when the start extension is within the end frame's width, the wire has to
        // climb over one frame; otherwise both risers stop at one height and a single horizontal
        // run joins them.
        switch (directionWay) {
            case 0:
                if (!p_atLeft && !p_atRight) {
                    // Neither extension is below the other frame, so both risers just meet at one
                    // height.
                    if (!p_atTop && !p1_atTop) {
                        if (p_atBottom) {
                            extensionEndPoint.y = extensionStartPoint.y;
                            break;
                        }
                        extensionStartPoint.y = extensionEndPoint.y;
                        break;
                    }
                    // The detour column is a side edge of the frame the wire must climb past,
                    // picked on the side the end lies toward.
                    float commonX;
                    if (s_atTop) {
                        if (s_atLeft) {
                            commonX = endControlsFrame.left;
                        } else {
                            commonX = endMaxX;
                        }
                        // 计算区间的中间值
                        extensionStartPoint.y = (startControlsFrame.top - endMaxY) * 0.5F + endMaxY;
                    } else {
                        if (s_atLeft) {
                            commonX = startControlsFrame.left;
                        } else {
                            commonX = startMaxX;
                        }
                        // 计算区间的中间值
                        extensionEndPoint.y = (endControlsFrame.top - startMaxY) * 0.5F + startMaxY;
                    }
                    dp1 = new PointF(commonX, extensionStartPoint.y);
                    dp2 = new PointF(dp1.x, extensionEndPoint.y);
                    pointNumbers = 2;
                    break;
                }
                if (s_atTop) {
                    extensionStartPoint.y = extensionEndPoint.y;
                    break;
                }
                extensionEndPoint.y = extensionStartPoint.y;
                break;
            // Start on top, end on right: mostly one bend at (end extension x, start extension y),
            // up from the start, then across to the end's side.
            case 1:
                if (s_atLeft) {
                    if (s_atTop) {
                        extensionStartPoint.y = extensionEndPoint.y;
                        needExtensionEndPoint = false;
                        // The end is up and to the left, so raising the start extension to the
                        // end's height already forms the only corner and the end extension is
                        // dropped.
                        break;
                    }
                    if (p1_atTop && !p1_atRight) {
                        // Moving the end extension out to the start frame's right edge keeps the
                        // vertical leg from crossing the start frame.
                        extensionEndPoint.x = startMaxX;
                    }
                    dp1 = new PointF(extensionEndPoint.x, extensionStartPoint.y);
                    pointNumbers = 1;
                    break;
                }
                if (!p_atTop && !p_atBottom) {
                    if (p_atRight) {
                        // Lifting the start extension to the end frame's top keeps the horizontal
                        // leg off the end frame.
                        extensionStartPoint.y = endControlsFrame.top;
                    }
                } else if (p1_atTop && !p1_atLeft) {
                    extensionEndPoint.x = startMaxX;
                }
                dp1 = new PointF(extensionEndPoint.x, extensionStartPoint.y);
                pointNumbers = 1;
                break;
            case 2:
                // Start on top, end on bottom with the end frame below the start: the wire goes
                // up, along a side column, and down past the end frame.
                if (p_atBottom) {
                    float commonX;
                    if (!c_atLeft && !c_atRight) {
                        if (s_atLeft) {
                            commonX = endControlsFrame.left;
                        } else {
                            commonX = endMaxX;
                        }
                    } else {
                        // Example: start left 300 and end right 200 give 300 - (300 - 200) * 0.5 =
                        // 250, midway between the frames.
                        commonX = startControlsFrame.left - (startControlsFrame.left - endMaxX) * 0.5F;
                    }
                    dp1 = new PointF(commonX, extensionStartPoint.y);
                    dp2 = new PointF(dp1.x, extensionEndPoint.y);
                    pointNumbers = 2;
                    break;
                }
                // 计算区间的中间值
                extensionStartPoint.y = startControlsFrame.top - (startControlsFrame.top - endMaxY) * 0.5F;
                extensionEndPoint.y = extensionStartPoint.y;
                break;
            // Mirror of case 1 for an end on the left side, using the start frame's left edge for
            // clearance.
            case 3:
                if (!s_atLeft) {
                    if (s_atTop) {
                        extensionStartPoint.y = extensionEndPoint.y;
                        needExtensionEndPoint = false;
                        break;
                    }
                    if (p1_atTop && !p1_atLeft) {
                        extensionEndPoint.x = startControlsFrame.left;
                    }
                    dp1 = new PointF(extensionEndPoint.x, extensionStartPoint.y);
                    pointNumbers = 1;
                    break;
                }
                if (!p_atTop && !p_atBottom) {
                    if (p_atLeft) {
                        extensionStartPoint.y = endControlsFrame.top;
                    }
                } else if (p1_atTop && !p1_atRight) {
                    extensionEndPoint.x = startControlsFrame.left;
                }
                dp1 = new PointF(extensionEndPoint.x, extensionStartPoint.y);
                pointNumbers = 1;
                break;
            // Start on right, end on top: above-start routes use one bend and shift an extension
            // to clear whichever frame is in the way.
            case 10:
                if (s_atTop) {
                    if (!p_atLeft && p_atTop && !p_atRight) {
                        extensionStartPoint.x = endMaxX;
                    } else if (!p1_atBottom && p1_atRight) {
                        extensionEndPoint.y = startControlsFrame.top;
                    }
                    dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                    pointNumbers = 1;
                    break;
                }
                if (s_atLeft) {
                    if (!p1_atTop && p1_atRight) {
                        // The end lies left and below and the start frame sits right of it, so the
                        // wire drops under the start frame, runs left along its bottom and climbs
                        // its left edge: three bends.
                        dp1 = new PointF(extensionStartPoint.x, startMaxY);
                        dp2 = new PointF(startControlsFrame.left, dp1.y);
                        dp3 = new PointF(dp2.x, extensionEndPoint.y);
                        pointNumbers = 3;
                        break;
                    }
                    dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                    pointNumbers = 1;
                    break;
                }
                // The end is to the right and below, so moving the start extension over to the
                // end's column gives one corner and the end extension is dropped.
                extensionStartPoint.x = extensionEndPoint.x;
                needExtensionEndPoint = false;
                break;
            case 11: {
                // Both on the right: unless the end frame is right of the start extension and the
                // start frame right of the end extension, one shared corner is enough.
                if (!p1_atRight && !p_atRight || p_atTop || p_atBottom) {
                    if (s_atLeft) {
                        extensionStartPoint.y = extensionEndPoint.y;
                    } else {
                        extensionStartPoint.x = extensionEndPoint.x;
                    }
                    needExtensionEndPoint = false;
                    break;
                }
                // Otherwise the wire passes the nearer frame along its top or bottom edge, and the
                // extension on that side is pulled back to that frame's left edge.
                float commonY;
                if (s_atLeft) {
                    if (s_atTop) {
                        commonY = startControlsFrame.top;
                    } else {
                        commonY = startMaxY;
                    }
                    extensionEndPoint.x = startControlsFrame.left;
                } else {
                    if (s_atTop) {
                        commonY = endMaxY;
                    } else {
                        commonY = endControlsFrame.top;
                    }
                    extensionStartPoint.x = endControlsFrame.left;
                }
                dp1 = new PointF(extensionStartPoint.x, commonY);
                dp2 = new PointF(extensionEndPoint.x, dp1.y);
                pointNumbers = 2;
                break;
            }
            case 12:
                if (s_atTop) {
                    if (s_atLeft) {
                        if (p1_atRight && !p1_atBottom) {
                            extensionEndPoint.y = startMaxY;
                        }
                        dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                        pointNumbers = 1;
                        break;
                    }
                    extensionStartPoint.x = extensionEndPoint.x;
                    needExtensionEndPoint = false;
                    break;
                }
                // Below-start routes push the end extension to the start frame's bottom and the
                // start extension to the end frame's right edge when a leg would cross a frame.
                if (p1_atRight && !p1_atTop) {
                    extensionEndPoint.y = startMaxY;
                }
                if (p_atBottom && !p_atLeft && !p_atRight) {
                    extensionStartPoint.x = endMaxX;
                }
                dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                pointNumbers = 1;
                break;
            case 13:
                // Right side to left side with the end to the left, so the wire doubles back: two
                // bends on a horizontal line either along an end-frame edge or midway between the
                // extension heights.
                if (s_atLeft) {
                    float commonY;
                    if (p_atLeft && !c_atTop && !c_atBottom) {
                        if (s_atTop) {
                            commonY = endControlsFrame.top;
                        } else {
                            commonY = endMaxY;
                        }
                    } else {
                        // 计算区间的中间值
                        commonY = extensionStartPoint.y - (extensionStartPoint.y - extensionEndPoint.y) * 0.5F;
                    }
                    dp1 = new PointF(extensionStartPoint.x, commonY);
                    dp2 = new PointF(extensionEndPoint.x, dp1.y);
                    pointNumbers = 2;
                    break;
                }
                // The end is to the right: both extensions meet at the middle column, e.g. x 100
                // and 300 give 200, an S-shaped step.
                extensionStartPoint.x += (extensionEndPoint.x - extensionStartPoint.x) * 0.5F;
                extensionEndPoint.x = extensionStartPoint.x;
                break;
            case 20:
                // Start on bottom, end on top with the end frame above the start: same side-column
                // detour as case 2, otherwise both extensions meet halfway in y.
                if (p_atTop) {
                    float commonX;
                    if (!c_atLeft && !c_atRight) {
                        if (s_atLeft) {
                            commonX = endControlsFrame.left;
                        } else {
                            commonX = endMaxX;
                        }
                    } else {
                        commonX = startControlsFrame.left - (startControlsFrame.left - endMaxX) * 0.5F;
                    }
                    dp1 = new PointF(commonX, extensionStartPoint.y);
                    dp2 = new PointF(dp1.x, extensionEndPoint.y);
                    pointNumbers = 2;
                    break;
                }
                // 计算区间的中间值
                extensionStartPoint.y += (extensionEndPoint.y - extensionStartPoint.y) * 0.5F;
                extensionEndPoint.y = extensionStartPoint.y;
                break;
            case 21:
                // One bend is the default; only the case that lines the start extension up with
                // the end clears it.
                pointNumbers = 1;
                if (s_atLeft) {
                    if (p1_atBottom) {
                        if (!p1_atRight) {
                            extensionEndPoint.x = startMaxX;
                        }
                    } else if (!s_atTop) {
                        extensionStartPoint.y = extensionEndPoint.y;
                        pointNumbers = 0;
                        needExtensionEndPoint = false;
                    }
                } else if (p_atTop) {
                    if (!p1_atLeft) {
                        extensionEndPoint.x = startMaxX;
                    }
                } else if (p_atRight && !p_atBottom) {
                    extensionStartPoint.y = endMaxY;
                }
                dp1 = new PointF(extensionEndPoint.x, extensionStartPoint.y);
                break;
            case 22:
                // Both on bottom, mirroring case 0 with up and down swapped.
                if (!p_atLeft && !p_atRight) {
                    if (!p_atBottom && !p1_atBottom) {
                        if (p_atTop) {
                            extensionEndPoint.y = extensionStartPoint.y;
                            break;
                        }
                        extensionStartPoint.y = extensionEndPoint.y;
                        break;
                    }
                    float commonX;
                    if (!s_atTop) {
                        if (s_atLeft) {
                            commonX = endControlsFrame.left;
                        } else {
                            commonX = endMaxX;
                        }
                        // 计算区间的中间值
                        extensionStartPoint.y = (endControlsFrame.top - startMaxY) * 0.5F + startMaxY;
                    } else {
                        if (s_atLeft) {
                            commonX = startControlsFrame.left;
                        } else {
                            commonX = startMaxX;
                        }
                        // 计算区间的中间值
                        extensionEndPoint.y = (startControlsFrame.top - endMaxY) * 0.5F + endMaxY;
                    }
                    dp1 = new PointF(commonX, extensionStartPoint.y);
                    dp2 = new PointF(dp1.x, extensionEndPoint.y);
                    pointNumbers = 2;
                    break;
                }
                if (!s_atTop) {
                    extensionStartPoint.y = extensionEndPoint.y;
                    break;
                }
                extensionEndPoint.y = extensionStartPoint.y;
                break;
            case 23:
                // Mirror of case 21 for an end on the left side.
                pointNumbers = 1;
                if (!s_atLeft) {
                    if (p1_atBottom) {
                        if (!p1_atLeft) {
                            extensionEndPoint.x = startControlsFrame.left;
                        }
                    } else if (!s_atTop) {
                        extensionStartPoint.y = extensionEndPoint.y;
                        pointNumbers = 0;
                        needExtensionEndPoint = false;
                    }
                } else if (p_atTop) {
                    if (!p1_atRight) {
                        extensionEndPoint.x = startControlsFrame.left;
                    }
                } else if (p_atLeft && !p_atBottom) {
                    extensionStartPoint.y = endMaxY;
                }
                dp1 = new PointF(extensionEndPoint.x, extensionStartPoint.y);
                break;
            // Mirror of case 10 for a start on the left side.
            case 30:
                if (s_atTop) {
                    if (!p_atRight && p_atTop && !p_atLeft) {
                        extensionStartPoint.x = endControlsFrame.left;
                    } else if (!p1_atBottom && p1_atLeft) {
                        extensionEndPoint.y = startControlsFrame.top;
                    }
                    dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                    pointNumbers = 1;
                    break;
                }
                if (!s_atLeft) {
                    if (!p1_atTop && p1_atLeft) {
                        extensionEndPoint.y = startControlsFrame.top;
                    }
                    dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                    pointNumbers = 1;
                    break;
                }
                extensionStartPoint.x = extensionEndPoint.x;
                needExtensionEndPoint = false;
                break;
            case 31:
                // Mirror of case 13: a left-side start with the end to its right must double back.
                if (!s_atLeft) {
                    float commonY;
                    if (p_atRight && !c_atTop && !c_atBottom) {
                        if (s_atTop) {
                            commonY = endControlsFrame.top;
                        } else {
                            commonY = endMaxY;
                        }
                    } else {
                        // 计算区间的中间值
                        commonY = extensionStartPoint.y - (extensionStartPoint.y - extensionEndPoint.y) * 0.5F;
                    }
                    dp1 = new PointF(extensionStartPoint.x, commonY);
                    dp2 = new PointF(extensionEndPoint.x, dp1.y);
                    pointNumbers = 2;
                    break;
                }
                // The end is to the left, so both extensions share the middle column between them.
                extensionStartPoint.x += (extensionEndPoint.x - extensionStartPoint.x) * 0.5F;
                extensionEndPoint.x = extensionStartPoint.x;
                break;
            case 32:
                // Mirror of case 12 for a start on the left side.
                if (s_atTop) {
                    if (!s_atLeft) {
                        if (p1_atLeft && !p1_atBottom) {
                            extensionEndPoint.y = startMaxY;
                        }
                        dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                        pointNumbers = 1;
                        break;
                    }
                    extensionStartPoint.x = extensionEndPoint.x;
                    needExtensionEndPoint = false;
                    break;
                }
                if (p1_atLeft && !p1_atTop) {
                    extensionEndPoint.y = startMaxY;
                }
                if (p_atBottom && !p_atRight && !p_atLeft) {
                    extensionStartPoint.x = endControlsFrame.left;
                }
                dp1 = new PointF(extensionStartPoint.x, extensionEndPoint.y);
                pointNumbers = 1;
                break;
            case 33: {
                // Mirror of case 11 for two left-side anchors, using right edges for clearance.
                if (!p1_atLeft && !p_atLeft || p_atTop || p_atBottom) {
                    if (!s_atLeft) {
                        extensionStartPoint.y = extensionEndPoint.y;
                    } else {
                        extensionStartPoint.x = extensionEndPoint.x;
                    }
                    needExtensionEndPoint = false;
                    break;
                }
                float commonY;
                if (!s_atLeft) {
                    if (s_atTop) {
                        commonY = startControlsFrame.top;
                    } else {
                        commonY = startMaxY;
                    }
                    extensionEndPoint.x = startMaxX;
                } else {
                    if (s_atTop) {
                        commonY = endMaxY;
                    } else {
                        commonY = endControlsFrame.top;
                    }
                    extensionStartPoint.x = endMaxX;
                }
                dp1 = new PointF(extensionStartPoint.x, commonY);
                dp2 = new PointF(extensionEndPoint.x, dp1.y);
                pointNumbers = 2;
                break;
            }
            // No detour: the path is anchor, start extension, end extension, anchor.
            default:
                pointNumbers = 0;
                break;
        }

        // Order is start anchor, start extension, bends, optional end extension, end anchor, so
        // the list always has at least three points.
        List<PointF> points = new ArrayList<>();
        points.add(startPoint);
        points.add(extensionStartPoint);
        if (pointNumbers > 0) {
            points.add(dp1);
            if (pointNumbers > 1) {
                points.add(dp2);
                if (pointNumbers > 2) {
                    points.add(dp3);
                }
            }
        }
        if (needExtensionEndPoint) {
            points.add(extensionEndPoint);
        }
        points.add(endPoint);
        return calculateCurvePath(points);
    }

    /**
     * 根据控件拖动方向 移动此点坐标
     * */
    public void translation(PointF translation) {
        point.x += translation.x;
        point.y += translation.y;
        // The frame moves by the same delta so the side checks stay true to the anchor.
        controlsFrame.offset(translation.x, translation.y);
    }

    /*
    * 根据方向与点位 获得延长点
    * */
    private static PointF calculateExtensionPoint(int direction, PointF point) {
        // Android canvas y grows downward, so the top side subtracts from y; an unknown side code
        // returns an unshifted copy.
        float extension_wire_length = 18.f;
        PointF point_n = new PointF();
        point_n.set(point.x, point.y);
        switch (direction) {
            case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_TOP: // 上
                point_n.y -= extension_wire_length;
                break;
            case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_RIGHT: // 右
                point_n.x += extension_wire_length;
                break;
            case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_BOTTOM: // 下
                point_n.y += extension_wire_length;
                break;
            case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_LEFT: // 左
                point_n.x -= extension_wire_length;
                break;
            default:
                break;
        }
        return point_n;
    }

    /**
     * 根据点坐标列表 生成曲线
     * */
    private static Path calculateCurvePath(List<PointF> points) {
        // Each interior point is the control point of a quadratic segment ending at the midpoint
        // to the next interior point, so corners become rounded and the curve passes through none
        // of the corners.
        Path path = new Path();

        int points_len = points.size();

        PointF sPointF = points.get(0);
        PointF ePointF = points.get(points_len - 1);

        path.moveTo(sPointF.x, sPointF.y);
        // Example with five points A..E: quad via B to mid(B,C), via C to mid(C,D), then the final
        // quad via D ends at E.
        for (int i = 2; i < points_len - 1; i++) {
            PointF nPointF = points.get(i);
            PointF pPointF = points.get(i - 1);
            path.quadTo(pPointF.x, pPointF.y, (nPointF.x + pPointF.x) * 0.5F, (nPointF.y + pPointF.y) * 0.5F);
        }

        PointF tPointF = points.get(points_len - 2);
        path.quadTo(tPointF.x, tPointF.y, ePointF.x, ePointF.y);
        return path;
    }
}
