/*
 * Paints the visual-programming editor: a background grid, control blocks with their outlines,
 * fills, texts, connection-point icons and highlights, groups of selected controls, and the lines
 * joining controls. A lazily created singleton holds the Android Context and the line colours and
 * thicknesses copied from the current project. The static drawing methods read these through
 * sharedInstance, so setContext and setProjectModel must run before any control or line is drawn.
 * drawControlsGroup briefly sets a shared flag on the singleton so that drawControl switches
 * unselected outlines to the group colour.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectAdsorptionModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectTextModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;

import java.util.List;

public class VPDrawTools {
    // - SECTION - Variable Declaration
    private static VPDrawTools instance = null;

    /**
     * drawControl needs this to decode connection-point bitmaps, and fileNameToResId needs it to
     * look up resources; it is null until setContext is called.
     */
    private Context context;

    /**
     * True only while drawControlsGroup is redrawing its members; drawControl reads it to pick the
     * outline colour of unselected controls.
     */
    private boolean isSelectControlsGroup;

    /**
     * The style fields below hold Java's default of 0 until setProjectModel copies the project's
     * values into them.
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

    // - SECTION - Method Declaration
    public static VPDrawTools sharedInstance() {
        // Creates the instance lazily and checks again inside the lock, so concurrent first calls
        // still end up with one instance.
        if (instance == null) {
            synchronized (VPService.class) {
                if (instance == null) {
                    instance = new VPDrawTools();
                }
            }
        }
        return instance;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The values are copied rather than referenced, so later style changes on the project need
     * another call before they show.
     */
    public void setProjectModel(VPProjectModel projectModel) {
        controlLineColor = projectModel.getControlLineColor();
        controlLineThickness = projectModel.getControlLineThickness();
        controlLineSelectColor = projectModel.getControlLineSelectColor();
        controlLineSelectThickness = projectModel.getControlLineSelectThickness();
        controlsGroupLineColor = projectModel.getControlsGroupLineColor();
        controlsGroupLineSelectThickness = projectModel.getControlsGroupLineSelectThickness();
        connectionLineColor = projectModel.getConnectionLineColor();
        connectionLineThickness = projectModel.getConnectionLineThickness();
        connectionLineSelectColor = projectModel.getConnectionLineSelectColor();
        connectionLineSelectThickness = projectModel.getConnectionLineSelectThickness();
        adsorptionLineColor = projectModel.getAdsorptionLineColor();
        adsorptionLineThickness = projectModel.getAdsorptionLineThickness();
    }


    /**
     * Lines are 30 px apart, and every fifth one is a thicker major line, which gives 150 px major
     * cells. Each axis starts at half the leftover space so the grid sits centred on the canvas.
     */
    public static void drawGridLayer(Canvas canvas, float canvasWidth, float canvasHeight) {

        canvas.drawColor(Color.parseColor("#F2FAFF"));
        float bigLineWidth = 2;
        float smallLineWidth = 1;
        // Shifting by half the thin line width puts the 1 px strokes on pixel centres.
        float originDrawOffset = smallLineWidth * 0.5f;
        int bigLineSpanCount = 5;
        float smallLineSpan = 30;
        float bigLineSpan = smallLineSpan * bigLineSpanCount;
        // The loop bounds are canvas size divided by five, so for a width of 1000 the horizontal
        // loop runs i from 0 to 200.
        float hLineCount = canvasWidth / bigLineSpanCount;
        float vLineCount = canvasHeight / bigLineSpanCount;
        int bigLineColor = Color.parseColor("#4065b4eb");
        int smallLineColor = Color.parseColor("#2665b4eb");

        Paint paint = new Paint();
        // Example: width 1000 gives 1000 % 150 = 100, so the first line is at x = 50, then 80, 110
        // and so on; i = 0, 5, 10… fall on 50, 200, 350… and are drawn as major lines.
        float hLineX = ((int)canvasWidth % bigLineSpan) * 0.5f;
        for (int i = 0; i <= hLineCount; ++i) {
            if (i % bigLineSpanCount > 0) {
                paint.setColor(smallLineColor);
                paint.setStrokeWidth(smallLineWidth);
                canvas.drawLine(hLineX - originDrawOffset, 0, hLineX - originDrawOffset + smallLineWidth, canvasHeight, paint);
            } else {
                paint.setColor(bigLineColor);
                paint.setStrokeWidth(bigLineWidth);
                canvas.drawLine(hLineX - originDrawOffset, 0, hLineX - originDrawOffset + bigLineWidth, canvasHeight, paint);
            }
            hLineX += smallLineSpan;
        }

        // The vertical offset is computed the same way from the height; height 700 gives 700 % 150
        // = 100 and a first line at y = 50.
        float vLineY = ((int)canvasHeight % bigLineSpan) * 0.5f;
        for (int i = 0; i <= vLineCount; ++i) {
            if (i % bigLineSpanCount > 0) {
                paint.setColor(smallLineColor);
                paint.setStrokeWidth(smallLineWidth);
                canvas.drawLine(0, vLineY - originDrawOffset, canvasWidth, vLineY - originDrawOffset + smallLineWidth, paint);
            } else {
                paint.setColor(bigLineColor);
                paint.setStrokeWidth(bigLineWidth);
                canvas.drawLine(0, vLineY - originDrawOffset, canvasWidth, vLineY - originDrawOffset + bigLineWidth, paint);
            }
            vLineY += smallLineSpan;
        }
    }

    /**
     * Paints in this order: outline, adsorption highlight, fill, texts and icons, then connection,
     * config and error highlights. Each later layer covers the earlier ones, and the fill covers
     * the inner half of the outline stroke.
     */
    public static void drawControl(Canvas canvas, VPProjectControlModel controlModel, PointF viewOffset, VPProjectAdsorptionModel adsorptionModel, boolean isDrawConnectionLine, boolean isError, int errorXpxsId) {
        VPDrawTools drawTools = sharedInstance();
        // A null offset draws the control at its model coordinates.
        if (viewOffset == null) {
            viewOffset = new PointF();
        }

        float lineThickness;
        int lineColor;
        int fillColor;

        if (controlModel.isSelect) {
            // A selected config control keeps the normal outline thickness but still uses the
            // selected colour and fill.
            if (controlModel.getIsConfigControl()) {
                lineThickness = drawTools.controlLineThickness;
            } else {
                lineThickness = drawTools.controlLineSelectThickness;
            }
            lineColor = drawTools.controlLineSelectColor;
            fillColor = controlModel.getSelectColor();
        } else {
            if (drawTools.isSelectControlsGroup) {
                lineColor = drawTools.controlsGroupLineColor;
            } else {
                lineColor = drawTools.controlLineColor;
            }
            lineThickness = drawTools.controlLineThickness;
            // An unselected control still gets its selected fill when it is the adsorption model's
            // current selectControl while a selection list is non-empty. Controls are matched by
            // CId.
            if (adsorptionModel != null && adsorptionModel.selectControlsList != null && adsorptionModel.selectControlsList.size() > 0 && adsorptionModel.selectControl != null && adsorptionModel.selectControl.getCId() == controlModel.getCId()) {
                fillColor = controlModel.getSelectColor();
            } else {
                fillColor = controlModel.getColor();
            }
        }

        // The path is copied so that offsetting it leaves the model's own path in place.
        Path drawPath = new Path(controlModel.getPath());;
        drawPath.offset(viewOffset.x, viewOffset.y);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineThickness);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(drawPath, paint);

        List<VPProjectXPXSModel> xpxssList = controlModel.xpxssList;
        // When this control is the one being intersected during adsorption, only the connection
        // point whose XId equals intersectsControlXpxsId is outlined in the adsorption style.
        if (adsorptionModel != null && adsorptionModel.intersectsControl != null && adsorptionModel.intersectsControl.getCId() == controlModel.getCId()) {
            for (VPProjectXPXSModel xpxssModel : xpxssList) {
                if (xpxssModel.getXId() == adsorptionModel.intersectsControlXpxsId) {
                    paint.setColor(drawTools.adsorptionLineColor);
                    paint.setStrokeWidth(drawTools.adsorptionLineThickness);
                    Path xpxsDrawPath = new Path(xpxssModel.getHighlightedPath());;
                    xpxsDrawPath.offset(viewOffset.x, viewOffset.y);
                    canvas.drawPath(xpxsDrawPath, paint);
                }
            }
        }

        // The error colour replaces the fill chosen above, including a selected fill.
        if (isError) {
            fillColor = Color.parseColor("#ff0000");
        }
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(drawPath, paint);

        // - Draw Text
        RectF cFrame = controlModel.getFrame();
        // Text and connection-point frames are stored relative to the control frame's top-left.
        // Example: frame left 10 and offset x 100 give originX 110, and a text frame at left 5 is
        // drawn at 115.
        float originX = cFrame.left + viewOffset.x;
        float originY = cFrame.top + viewOffset.y;

        for (VPProjectTextModel controlTextModel : controlModel.textsList) {
            float fontSize;
            // Project-level texts use the project font size instead of the text's own size.
            if (controlTextModel.isProject) {
                fontSize = controlTextModel.getProjectFontSize();
            } else {
                fontSize = controlTextModel.getFontSize();
            }
            RectF textFrame = new RectF(controlTextModel.frame);
            textFrame.offset(originX, originY);
            TextPaint textPaint = myTextPaint(fontSize);
            textPaint.setColor(controlTextModel.getFontColor());
            drawText(canvas,textPaint,controlTextModel.text,
                    textFrame.left,textFrame.top,textFrame.width(),controlTextModel.fontAlignmentStyle);
        }
        for (VPProjectXPXSModel xpxsModel : xpxssList) {
            VPProjectTextModel xpxsTextModel = xpxsModel.textModel;
            // Labels are skipped when a connection point has no text model or no text, but its
            // icon is still drawn.
            if (xpxsTextModel != null && xpxsTextModel.text != null) {
                RectF textFrame = new RectF(xpxsTextModel.frame);
                textFrame.offset(originX, originY);
                TextPaint textPaint = myTextPaint(xpxsTextModel.getFontSize());
                textPaint.setColor(xpxsTextModel.getFontColor());
                drawText(canvas, textPaint, xpxsTextModel.text,
                        textFrame.left, textFrame.top, textFrame.width(), xpxsTextModel.fontAlignmentStyle);
            }

            // 0 stands for no image: a connect style outside the three cases below leaves it at 0,
            // and no bitmap is drawn.
            int imgResId = 0;

            // connect style: 0 = not connected, 1 = connected, 2 = line
            switch (xpxsModel.connectStyle) {
                case VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO:
                    imgResId = xpxsModel.getConnectionNoImgId();
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_DEFAULT:
                    imgResId = xpxsModel.getConnectionImgId();
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_LINE:
                    imgResId = xpxsModel.getConnectionLineImgId();
                    break;
            }

            if (imgResId != 0) {
                // The bitmap is decoded from resources on every draw, through the Context set by
                // setContext.
                Bitmap image = BitmapFactory.decodeResource(drawTools.context.getResources(), imgResId);
                // The icon frame is relative to the connection point's frame, which is itself
                // relative to the control origin. Example: originX 110, point left 20 and icon
                // left 4 give an icon left edge at 134.
                RectF imgFrame = new RectF(xpxsModel.getConnectionImgFrame());
                float ox = originX + xpxsModel.frame.left;
                float oy = originY + xpxsModel.frame.top;
                imgFrame.left += ox;
                imgFrame.top += oy;
                imgFrame.right += ox;
                imgFrame.bottom += oy;
                // A null source rectangle scales the whole bitmap into imgFrame.
                canvas.drawBitmap(image, null, imgFrame, paint);
            }
        }

        // All the remaining layers are outlines only.
        paint.setStyle(Paint.Style.STROKE);

        // Every selectable connection point is outlined at the selected thickness. Selected points
        // use the connection select colour, and the others use the control's select colour.
        if (isDrawConnectionLine) {
            for (VPProjectXPXSModel xpxsModel : controlModel.xpxssList) {
                if (xpxsModel.getIsCanSelect()) {
                    if (xpxsModel.isSelect) {
                        paint.setColor(drawTools.connectionLineSelectColor);
                    } else {
                        paint.setColor(controlModel.getSelectColor());
                    }
                    paint.setStrokeWidth(drawTools.connectionLineSelectThickness);
                    Path xpxsDrawPath = new Path(xpxsModel.getHighlightedPath());;
                    xpxsDrawPath.offset(viewOffset.x, viewOffset.y);
                    canvas.drawPath(xpxsDrawPath, paint);
                }
            }
        }

        // Configurable points are marked only while their config control is selected.
        if (controlModel.isSelect && controlModel.getIsConfigControl()) {
            for (VPProjectXPXSModel xpxsModel : controlModel.xpxssList) {
                if (xpxsModel.getIsCanConfig()) {
                    paint.setColor(drawTools.connectionLineSelectColor);
                    paint.setStrokeWidth(drawTools.connectionLineSelectThickness);
                    Path xpxsDrawPath = new Path(xpxsModel.getHighlightedPath());;
                    xpxsDrawPath.offset(viewOffset.x, viewOffset.y);
                    canvas.drawPath(xpxsDrawPath, paint);
                }
            }
        }

        // Any id of 0 or below turns the error highlight off; otherwise the matching connection
        // point is outlined in red.
        if (errorXpxsId > 0) {
            paint.setColor(Color.parseColor("#ff0000"));
            for (VPProjectXPXSModel xpxsModel : controlModel.xpxssList) {
                if (xpxsModel.getXId() == errorXpxsId) {
                    paint.setStrokeWidth(drawTools.connectionLineSelectThickness);
                    Path xpxsDrawPath = new Path(xpxsModel.getHighlightedPath());;
                    xpxsDrawPath.offset(viewOffset.x, viewOffset.y);
                    canvas.drawPath(xpxsDrawPath, paint);
                }
            }
        }
    }

    /**
     * Works in two passes. First it strokes every selected control in the group colour and
     * thickness, then it redraws each control on top with the group flag set. Each position is the
     * control's viewFrame origin minus ignoreOffset; for example, viewFrame left 300 with
     * ignoreOffset x 250 draws at x 50.
     */
    public static void drawControlsGroup(Canvas canvas, VPProjectAdsorptionModel adsorptionModel, PointF ignoreOffset) {
        VPDrawTools drawTools = sharedInstance();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // selectControlsList is iterated directly, so it must not be null here.
        for (VPProjectControlModel controlModel : adsorptionModel.selectControlsList) {
            PointF viewOffset = new PointF();
            viewOffset.x = controlModel.viewFrame.left - ignoreOffset.x;
            viewOffset.y = controlModel.viewFrame.top - ignoreOffset.y;

            Path drawPath = new Path(controlModel.getPath());
            drawPath.offset(viewOffset.x, viewOffset.y);

            paint.setColor(drawTools.controlsGroupLineColor);
            paint.setStrokeWidth(drawTools.controlsGroupLineSelectThickness);
            canvas.drawPath(drawPath, paint);
        }

        // The flag is set only for this loop and cleared afterwards. The redraw passes no
        // connection lines and no errors, so group members show only outlines, fills, texts and
        // icons.
        drawTools.isSelectControlsGroup = true;
        for (VPProjectControlModel controlModel : adsorptionModel.selectControlsList) {
            PointF viewOffset = new PointF();
            viewOffset.x = controlModel.viewFrame.left - ignoreOffset.x;
            viewOffset.y = controlModel.viewFrame.top - ignoreOffset.y;
            drawControl(canvas, controlModel, viewOffset, adsorptionModel, false, false, 0);
        }
        drawTools.isSelectControlsGroup = false;
    }

    /**
     * The line path is drawn as stored, with no view offset applied.
     */
    public static void drawConnectPath(Canvas canvas, VPProjectLineModel connectLine, boolean isError) {
        VPDrawTools drawTools = sharedInstance();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        // A selected line first gets a wider, round-capped stroke in the select colour, and the
        // normal line is then drawn over it, which leaves a halo around the line.
        if (connectLine.isSelect) {
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(drawTools.connectionLineSelectColor);
            paint.setStrokeWidth(drawTools.connectionLineSelectThickness);
            canvas.drawPath(connectLine.getPath(), paint);
        }

        int lineColor = 0;
        // The error colour replaces the normal line colour, but a selected line still keeps its
        // halo.
        if (isError) {
            lineColor = Color.parseColor("#ff0000");
        } else {
            lineColor = drawTools.connectionLineColor;
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(drawTools.connectionLineThickness);
        canvas.drawPath(connectLine.getPath(), paint);
    }

    /**
     * Every text drawn by drawControl uses a paint from here, set to the given size and the
     * default typeface.
     */
    public static TextPaint myTextPaint(float fonSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);//设置一个画笔
        textPaint.setTextSize(fonSize);//设置字体大小
        textPaint.setTypeface(Typeface.DEFAULT);//设置默认字体
        return textPaint;
    }

    /**
     *
     * @param canvas  canvas
     * @param Paint 画笔
     * @param textString  注意：要绘制的文字已String的形式传入
     * @param x  起始绘制位置的x轴
     * @param y 起始绘制位置的y轴
     * @param width 文字在x轴方向上的最大长度   文字的长度超过这个长度，文字就会换行或隐藏
     */
    public static void drawText(Canvas canvas, TextPaint Paint, String textString, float x, float y, float width, Layout.Alignment alignment) {
        // The layout wraps at the given width, truncated to an int, with single line spacing and
        // no extra font padding. The canvas is saved and restored around the translate so later
        // drawing keeps its own coordinates.
        StaticLayout mLayout = new StaticLayout(textString,Paint,(int)width,alignment,1.0f,0.0f,false);
        canvas.save();
        canvas.translate(x,y);
        mLayout.draw(canvas);
        canvas.restore();//重新显示画布
    }

    public static int fileNameToResId(String imageName) {
        VPDrawTools drawTools = sharedInstance();
        // Looks up a mipmap resource by name in the application's own package. Android returns 0
        // when no resource matches, and this needs the Context set by setContext.
        int resId = drawTools.context.getResources().getIdentifier(imageName, "mipmap", drawTools.context.getApplicationInfo().packageName);
        return resId;
    }
}
