/*
 * Holds the styling of one text label (size, colour, vertical and horizontal alignment, margins)
 * and computes the rectangle the text occupies inside a control. parsingJson reads each length
 * from a configuration map, optionally through the view's parameter map, and multiplies it by the
 * screen density from VPService, so every stored length is in pixels. calculateInControlFrame then
 * combines those pixels with either the control's width or the measured text width and writes the
 * result to frame. Set text and isProject before calculating, since measurement and the project
 * branch depend on them. The copy constructor duplicates every setting and the current frame.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.Map;

public class VPProjectTextModel {
    public String text; // 内容

    /**
     * Vertical placement values read by calculateInControlFrame; alignmentStyle starts at 0, so a
     * model whose alignment was never matched is placed as TOP.
     */
    public static final int ENUM_VPP_TEXT_ALIGNMENT_TOP = 0;       // 顶对齐
    public static final int ENUM_VPP_TEXT_ALIGNMENT_BOTTOM = 1;    // 底部对齐
    public static final int ENUM_VPP_TEXT_ALIGNMENT_CENTER = 2;    // 居中对齐

    // Setting
    private float fontSize;           // 字体大小
    /**
     * Used instead of fontSize, together with projectTopMargin, when isProject is true.
     */
    private float projectFontSize;    // 工程编号字体大小
    public boolean isProject;       // 当前 model 用于工程编号

    private float textWidth;        // 文字区域宽度
    private int fontColor;          // 字体颜色
    private int alignmentStyle;     // 对齐方式

    /**
     * Stays null when the configuration has no font_alignment entry.
     */
    public Layout.Alignment fontAlignmentStyle;  // 文字对齐方式 在自身 frame 内
    private float marginEdgeLeft;   // 与父控件边距
    private float marginEdgeRight;  // 与父控件边距
    private float marginEdgeTop;    // 与父控件边距
    private float marginEdgeBottom; // 与父控件边距
    private float projectTopMargin; // 工程编号与顶部距离
    private float margin;           // 文字之间边距

    // 得出文字显示的 frame
    public RectF frame = new RectF();

    // Public
    /** 通过关键字与 view 给予的参数解析 model */
    public static VPProjectTextModel parsingJson(Map key, Map cAParameter) {
        VPProjectTextModel model = new VPProjectTextModel();
        // Every length below is scaled by this density, e.g. a font_size of 14 at density 2.0 is
        // stored as 28.
        float density = VPService.sharedInstance().density;

        // key 变量
        String stringKey;
        float fValue;
        int iValue;

        // 字体大小
        stringKey = (String) key.get("font_size_key");
        // font_size_key, when present, names the entry in cAParameter that holds the size;
        // otherwise the literal font_size of the key map is used.
        if(stringKey != null)
            fValue = GlobalTools.objectToFloat(cAParameter.get(stringKey));
        else
            fValue = GlobalTools.objectToFloat(key.get("font_size"));
        model.fontSize = fValue * density;

        // 工程编号字体大小
        fValue = GlobalTools.objectToFloat(key.get("project_font_size"));
        model.projectFontSize = fValue * density;

        // 文字区域宽度
        fValue = GlobalTools.objectToFloat(key.get("text_width"));
        model.textWidth = fValue * density;

        // 字体颜色
        stringKey = (String) key.get("font_color");
        // The default colour from cAParameter is used only when the key has no font_color.
        if(stringKey == null) {
            stringKey = (String) cAParameter.get("2017_font_color_default");
        }
        // Color.parseColor throws if the colour string is missing or malformed.
        iValue = Color.parseColor(stringKey);
        model.fontColor = iValue;

        // 对齐方式
        stringKey = (String) key.get("alignment");
        // Strings other than top, bottom or center fall through and leave alignmentStyle at its
        // default of TOP.
        if(stringKey != null) {
            switch (stringKey) {
                case "top" :
                    model.alignmentStyle = ENUM_VPP_TEXT_ALIGNMENT_TOP;
                    break;
                case "bottom" :
                    model.alignmentStyle = ENUM_VPP_TEXT_ALIGNMENT_BOTTOM;
                    break;
                case "center" :
                    model.alignmentStyle = ENUM_VPP_TEXT_ALIGNMENT_CENTER;
                    break;

                default:
                    break;
            }
        }

        // 文字对齐方式 在自身 frame 内
        stringKey = (String) key.get("font_alignment");
        // Maps the string to an index and then to a Layout.Alignment; an unknown string becomes -1
        // and ends as ALIGN_NORMAL, the same as left.
        if(stringKey != null) {
            switch (stringKey) {
                case "left" :
                    iValue = 0;
                    break;
                case "right" :
                    iValue = 1;
                    break;
                case "center" :
                    iValue = 2;
                    break;
                default:
                    iValue = -1;
                    break;
            }
            switch (iValue) {
                case 0 :
                    model.fontAlignmentStyle = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1 :
                    // ALIGN_OPPOSITE places text at the trailing edge, the right side in
                    // left-to-right text.
                    model.fontAlignmentStyle = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case 2 :
                    model.fontAlignmentStyle = Layout.Alignment.ALIGN_CENTER;
                    break;
                default:
                    model.fontAlignmentStyle = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
        }

        // 与父控件边距
        fValue = GlobalTools.objectToFloat(key.get("top_margin"));
        model.marginEdgeTop = fValue * density;
        fValue = GlobalTools.objectToFloat(key.get("left_margin"));
        model.marginEdgeLeft = fValue * density;
        fValue = GlobalTools.objectToFloat(key.get("bottom_margin"));
        model.marginEdgeBottom = fValue * density;
        fValue = GlobalTools.objectToFloat(key.get("right_margin"));
        model.marginEdgeRight = fValue * density;

        // 工程编号与顶部距离
        fValue = GlobalTools.objectToFloat(key.get("project_top_margin"));
        model.projectTopMargin = fValue * density;

        // 文字之间边距
        fValue = GlobalTools.objectToFloat(key.get("margin"));
        model.margin = fValue * density;
        return model;
    }

    public VPProjectTextModel() {

    }

    /** 复制一个 model */
    public VPProjectTextModel(VPProjectTextModel model) {
        // A null text stays null in the copy.
        if(model.text != null)
            this.text = "" + model.text;
        this.fontSize = model.fontSize;
        this.projectFontSize = model.projectFontSize;
        this.isProject = model.isProject;
        this.textWidth = model.textWidth;
        this.fontColor = model.fontColor;
        this.alignmentStyle = model.alignmentStyle;
        this.fontAlignmentStyle = model.fontAlignmentStyle;
        this.marginEdgeLeft = model.marginEdgeLeft;
        this.marginEdgeRight = model.marginEdgeRight;
        this.marginEdgeTop = model.marginEdgeTop;
        this.marginEdgeBottom = model.marginEdgeBottom;
        this.projectTopMargin = model.projectTopMargin;
        this.margin = model.margin;
        // A new RectF keeps the copy's frame from being the same object as the source's.
        if(model.frame != null)
            this.frame = new RectF(model.frame);
    }

    /** 结合控件 frame 计算显示 frame */
    public void calculateInControlFrame(RectF inControlFrame, boolean isFixedWidth) {
        RectF frame = new RectF();
        float textCWidth = 0.0f;
        float textWidth = 0.0f, textHeight = 0.0f;

        // With a fixed width, the text is not measured and its width is the control width less
        // both side margins, e.g. 200 − 10 − 10 = 180.
        if(isFixedWidth)
            textCWidth = inControlFrame.width() - this.marginEdgeLeft - this.marginEdgeRight;
        else {
            // 字体大小
            float fontSize;
            if(this.isProject) {
                fontSize = this.projectFontSize;
                // This overwrites marginEdgeTop for good, so later TOP placements and
                // getMarginEdgeTop use the project margin.
                this.marginEdgeTop = this.projectTopMargin;
            }
            else
                fontSize = this.fontSize;

            // 文字 size
            if(this.text != null) {
                // Width is the measured width plus 1 and height is the font size plus 2, e.g. a 28
                // px font gives a height of 30; a null text leaves both at 0.
                TextPaint textPaint = VPDrawTools.myTextPaint(fontSize);
                textWidth = textPaint.measureText(this.text);
                textWidth += 1.0f;
                textHeight = fontSize + 2.0f;
            }
        }

        // 结合 size
        switch (alignmentStyle) {
            case ENUM_VPP_TEXT_ALIGNMENT_CENTER :
                frame = new RectF(inControlFrame);
                frame.left = this.marginEdgeLeft;
                // frame.height() is still the control's height here because bottom is overwritten
                // only on the next line, e.g. (100 − 30) × 0.5 = 35.
                frame.top = (frame.height() - textHeight) * 0.5f;
                frame.bottom = textHeight;
                if(isFixedWidth)
                    frame.right = textCWidth;
                else
                    frame.right = textWidth;
                break;

            case ENUM_VPP_TEXT_ALIGNMENT_BOTTOM :
                frame = new RectF(inControlFrame);
                frame.left = this.marginEdgeLeft;
                // Places the text above the bottom margin, e.g. 100 − 10 − 30 = 60.
                frame.top = frame.height() - this.marginEdgeBottom - textHeight;
                frame.bottom = textHeight;
                if(isFixedWidth)
                    frame.right = textCWidth;
                else
                    frame.right = textWidth;
                break;

            case ENUM_VPP_TEXT_ALIGNMENT_TOP :
                frame = new RectF(inControlFrame);
                frame.left = this.marginEdgeLeft;
                frame.top = this.marginEdgeTop;
                frame.bottom = textHeight;
                if(isFixedWidth)
                    frame.right = textCWidth;
                else
                    frame.right = textWidth;
                break;

            default:
                break;
        }
        // Converts width and height into edges, e.g. left 8 with width 50 gives right 58.
        frame.right += frame.left;
        frame.bottom += frame.top;

        // Assigns a new RectF, so copies made earlier keep their old frame.
        this.frame = frame;
    }

    // Get
    public float getFontSize() {
        return fontSize;
    }

    public float getProjectFontSize() {
        return projectFontSize;
    }

    public boolean getIsProject() {
        return isProject;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public int getFontColor() {
        return fontColor;
    }

    public float getMarginEdgeLeft() {
        return marginEdgeLeft;
    }

    public float getMarginEdgeRight() {
        return marginEdgeRight;
    }

    public float getMarginEdgeTop() {
        // After a non-fixed-width calculation on a project model, this returns the project top
        // margin.
        return marginEdgeTop;
    }

    public float getMarginEdgeBottom() {
        return marginEdgeBottom;
    }

    public int getAlignmentStyle() {
        return alignmentStyle;
    }

    public float getProjectTopMargin() {
        return projectTopMargin;
    }

    public float getMargin() {
        return margin;
    }
}
