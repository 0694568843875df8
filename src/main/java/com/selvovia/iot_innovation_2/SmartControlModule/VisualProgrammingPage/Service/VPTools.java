/*
 * Static helpers for the visual-programming canvas. They search a flat list of control models that
 * point to a parent through getMainId, combine viewFrame rectangles into bounding boxes, and
 * hit-test points against a control's sub-regions. They also map between control type codes, type
 * strings, display titles and edit colours. idToControlsFrame uses idToControlModel and idToRootId
 * to climb to the top control, then walks down through its children and adds their frames to the
 * box. The class holds no fields, and the last two helpers load a bitmap from a file and rescale
 * one.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tools
 */

public class VPTools {
    /**
     * Scans the list in order and returns the first control whose getCId equals cId, or null when
     * none matches or the list is empty.
     */
    public static VPProjectControlModel idToControlModel(List<VPProjectControlModel> controlsList, int cId) {
        VPProjectControlModel controlModel = null;
        for(VPProjectControlModel model : controlsList) {
            if (model.getCId() == cId) {
                controlModel = model;
                break;
            }
        }
        return controlModel;
    }

    /**
     * Climbs getMainId links upward. Each pass finds the control with the current id and, if its
     * mainId is positive, moves to that parent; a control whose mainId is zero or below is the
     * root and ends the loop. Example: control 7 with mainId 3, and control 3 with mainId 0,
     * returns 3 after two passes. The loop ends only when it finds a control with the current id
     * that has no positive mainId.
     */
    public static int idToRootId(int cId, List<VPProjectControlModel> controlsList) {
        int upIds = cId;
        boolean isLoop = true;
        while (isLoop) {
            int tUpIds = upIds;
            for (VPProjectControlModel model : controlsList) {
                if (model.getCId() == tUpIds) {
                    if (model.getMainId() > 0) {
                        upIds = model.getMainId();
                        isLoop = true;
                    } else {
                        isLoop = false;
                    }
                    break;
                }
            }
        }
        return upIds;
    }

    /**
     * Returns the union of all viewFrame rectangles. The minimum edges start at Float.MAX_VALUE
     * and the maximum edges at 0, so an empty list returns (MAX_VALUE, MAX_VALUE, 0, 0), and right
     * or bottom edges below 0 never pull the result below 0.
     */
    public static RectF controlsToFrame(List<VPProjectControlModel> controlsList) {
        float x = Float.MAX_VALUE;
        float y = Float.MAX_VALUE;
        float maxX = 0;
        float maxY = 0;
        for (VPProjectControlModel model : controlsList) {
            float tX = model.viewFrame.left;
            float tY = model.viewFrame.top;
            float tMaxX = model.viewFrame.right;
            float tMaxY = model.viewFrame.bottom;

            if (tX < x) x = tX;
            if (tY < y) y = tY;
            if (tMaxX > maxX) maxX = tMaxX;
            if (tMaxY > maxY) maxY = tMaxY;
        }
        return new RectF(x, y, maxX, maxY);
    }

    /**
     * Returns the bounding box of the whole tree that holds cId. It first moves to the root, then
     * grows a breadth-first frontier of ids one level at a time, taking in every control whose
     * mainId is in the frontier.
     */
    public static RectF idToControlsFrame(int cId, List<VPProjectControlModel> controlsList) {
        VPProjectControlModel model = VPTools.idToControlModel(controlsList, cId);
        // Only a control with a positive mainId has a parent, so a root skips the climb.
        if(model.getMainId() > 0) {
            cId = VPTools.idToRootId(cId, controlsList);
            model = VPTools.idToControlModel(controlsList, cId);
        }

        float x = model.viewFrame.left;
        float y = model.viewFrame.top;
        float maxX = model.viewFrame.right;
        float maxY = model.viewFrame.bottom;

        List<Integer> downIdsList = new ArrayList<>();
        downIdsList.add(cId);
        boolean isLoop = true;
        // Each pass replaces the frontier with the children it found, and the loop stops when a
        // pass finds none. Example: root 1, child 2 with mainId 1 and grandchild 5 with mainId 2
        // give the frontiers [1], [2] and [5]; the next pass finds nothing and the loop ends.
        while (isLoop) {
            isLoop = false;
            List<Integer> tDownIdsList = downIdsList;
            downIdsList = new ArrayList<>();
            for (VPProjectControlModel cModel : controlsList) {
                for (int number : tDownIdsList) {
                    if (cModel.getMainId() == number) {
                        int cId0 = cModel.getCId();
                        downIdsList.add(cId0);

                        float tX = cModel.viewFrame.left;
                        float tY = cModel.viewFrame.top;
                        float tMaxX = cModel.viewFrame.right;
                        float tMaxY = cModel.viewFrame.bottom;

                        if (tX < x) x = tX;
                        if (tY < y) y = tY;
                        if (tMaxX > maxX) maxX = tMaxX;
                        if (tMaxY > maxY) maxY = tMaxY;
                        isLoop = true;
                        // A control has only one mainId, so after one match the rest of the
                        // frontier need not be checked for it.
                        break;
                    }
                }
            }
        }
        return new RectF(x, y, maxX, maxY);
    }

    /**
     * Hit-tests point against the sub-regions in configControl.xpxssList and returns the first one
     * whose frame contains it, or null. Sub-region frames are relative to the control, so each is
     * shifted by the top-left of viewFrame plus the top-left of getFrame. Example: viewFrame.left
     * 100 and getFrame().left 10 give x = 110, so a region spanning 5 to 25 is tested at 115 to
     * 135.
     */
    public static VPProjectXPXSModel pointAndConfigControlToXpxsModel(PointF point, VPProjectControlModel configControl) {
        VPProjectXPXSModel xpxsModel = null;
        float x = configControl.viewFrame.left + configControl.getFrame().left;
        float y = configControl.viewFrame.top + configControl.getFrame().top;
        for (VPProjectXPXSModel model : configControl.xpxssList) {
            // Copies the frame so that offset leaves the stored model.frame unchanged.
            RectF frame = new RectF(model.frame);
            frame.offset(x, y);
            if (VPTools.RectContainsPoint(frame, point)) {
                xpxsModel = model;
                break;
            }
        }
        return xpxsModel;
    }

    // CGRectContainsPoint函数表示 矩形是否包含点
    public static boolean RectContainsPoint(RectF rect, PointF point) {
        // The comparisons are strict, so a point lying exactly on an edge counts as outside.
        return (point.x > rect.left) && (point.x < rect.right) && (point.y > rect.top) && (point.y < rect.bottom);
    }

    public static boolean RectIntersectsRect(RectF a, RectF b) {
        // The comparisons include equality, so rectangles that only touch along an edge count as
        // intersecting.
        return !(a.left > b.right || a.top > b.bottom || b.left > a.right || b.top > a.bottom);
    }

    /**
     * Takes the larger left and top edges and the smaller right and bottom edges. For disjoint
     * inputs this gives a rectangle with left greater than right or top greater than bottom, so
     * the result is a real overlap only when RectIntersectsRect is true.
     */
    public static RectF RectIntersection(RectF a, RectF b) {
        return new RectF(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.min(a.right, b.right), Math.min(a.bottom, b.bottom));
    }

    //MARK: 各种关系
    //控件分类
    public static int controlTypeStrToStyle(String typeStr) {
        // Maps a type string to its ENUM_VPP_CONTROL_TYPE code. Unknown strings give
        // ENUM_VPP_CONTROL_TYPE_NO, and a null string throws NullPointerException because a switch
        // on a String dereferences it.
        int style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_NO;
        switch (typeStr) {
            case "main": // 主板
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN;
                break;
            case "extension": // 扩展板
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION;
                break;
            case "read": // 读
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ;
                break;
            case "perform": // 写
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM;
                break;
            case "relations": // 关系
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS;
                break;
            case "ifelse": // ifelse
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE;
                break;
            case "switch": // switch
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH;
                break;
            case "operator": // 运算符
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR;
                break;
            case "value": // 值
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE;
                break;
            case "start": // 开始
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START;
                break;
            case "execute": // 执行程序
                style = VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE;
                break;
        }
        return style;
    }
    /**
     * Does the reverse of controlTypeStrToStyle for the eleven codes listed; any other code gives
     * an empty string.
     */
    public static String controlTypeToTypeStr(int controlTypeStyle) {
        String typeStr = "";
        switch (controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
                typeStr = "main";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:
                typeStr = "extension";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
                typeStr = "read";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM:
                typeStr = "perform";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS:
                typeStr = "relations";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:
                typeStr = "ifelse";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:
                typeStr = "switch";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:
                typeStr = "operator";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:
                typeStr = "value";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START:
                typeStr = "start";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE:
                typeStr = "execute";
                break;
        }
        return typeStr;
    }

    /**
     * Gives the Chinese display title for each type code, and an empty string for any code not
     * listed.
     */
    public static String controlTypeToTitle(int controlTypeStyle) {
        String title = "";
        switch (controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN: // 主板
                title = "主板";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION: // 扩展板
                title = "扩展板";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ: // 读
                title = "输入";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM: // 写
                title = "输出";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: // 关系
                title = "关系";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE: // ifelse
                title = "if else";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH: // switch
                title = "switch";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR: // 运算符
                title = "运算符";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE: // 值
                title = "值";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START: // 开始
                title = "开始";
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE: // 执行程序
                title = "执行程序";
                break;
        }
        return title;
    }

    /**
     * The types share five colours in groups of two or three. Color.parseColor runs on every call,
     * and a code not listed returns 0, which as an ARGB int is fully transparent.
     */
    public static int controlTypeToEditColor(int controlTypeStyle) {
        int color = 0;
        switch (controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION: // 主板|扩展板
                color = Color.parseColor("#A475EA");
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM: // 输入:#7cb4c7 输出:#7cb4c7
                color = Color.parseColor("#7CB4C7");
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH: // 关系:#e985ef ifelse:#e985ef switch:#e985ef
                color = Color.parseColor("#E985EF");
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE: // 运算符:#7e84f3 值:#7e84f3
                color = Color.parseColor("#7E84F3");
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE: // 开始:#f09478 执行程序:#f09478
                color = Color.parseColor("#F09478");
                break;
        }
        return color;
    }

    //MARK: 运算符
    public static String operatorStyleToShowOperatorName(String style) {
        // Style codes are strings. "0" gives the placeholder label, "3" to "8" give comparison
        // symbols, and any other string, including "1" and "2", gives an empty string. A null
        // style throws NullPointerException.
        String showOperatorName;
        switch (style) {
            case "0":
                showOperatorName = "运算符";
                break;
            case "3":
                showOperatorName = "<";
                break;
            case "4":
                showOperatorName = ">";
                break;
            case "5":
                showOperatorName = "==";
                break;
            case "6":
                showOperatorName = "≤";
                break;
            case "7":
                showOperatorName = "≥";
                break;
            case "8":
                showOperatorName = "≠";
                break;
            default:
                showOperatorName = "";
                break;
        }
        return showOperatorName;
    }

    //MARK: 关系
    public static String relationsStyleToShowOperatorName(String style) {
        // Uses the same scheme for relation blocks: "0" is the placeholder, "1" and "2" are the
        // two joining words, and anything else gives an empty string.
        String showOperatorName;
        switch (style) {
            case "0":
                showOperatorName = "关系";
                break;
            case "1":
                showOperatorName = "并且";
                break;
            case "2":
                showOperatorName = "或者";
                break;
            default:
                showOperatorName = "";
                break;
        }
        return showOperatorName;
    }

    /**
     * Decodes an image file into a Bitmap, or returns null when opening or decoding fails.
     */
    public static Bitmap getLoacalBitmap(File file) {
        Bitmap bitmap = null;
        // Try-with-resources closes the stream whether or not decoding succeeds.
        try (FileInputStream fis = new FileInputStream(file)) {
            // A missing or undecodable file gives null instead of throwing.
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Rescales bgimage to newWidth by newHeight through a scale matrix, with filtering turned on.
     * Example: a 200 by 100 image asked for 100 by 100 gets scales of 0.5 and 1.0. The output size
     * comes from mapping the source through the matrix, so fractional scales can round it by a
     * pixel.
     */
    public static Bitmap zoomImage(Bitmap bgimage, int newWidth,  int newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int)height, matrix, true);
        return bitmap;
    }
}
