/*
 * Computes, once at construction, the pixel geometry of a sensor dashboard: the outer area, a ring
 * of tick slices with a gradient bubble inside it, a halo layer with a highlight, label boxes and
 * a graph button, all scaled through GlobalValue's adapt helpers against the screen width.
 * initView derives every field in sequence, and each later frame is built from radii and font
 * heights worked out before it. The getters then hand the results to DashboardLayout and
 * DataLayout, which place child views from these rectangles and draw from these radii. The getters
 * return the stored Rect and PointF objects themselves, so changing one changes it for every
 * holder.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.Frame;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;

public class DashboardViewFrame {

    private Rect dashboardLayoutFrame;      //整个仪表盘的范围

    private Rect calibrationViewFrame;      //刻度层范围
    private float calibrationRadius;        //刻度环半径
    private float calibrationThickness;     //刻度环宽度
    private int calibrationNumber;           //刻度切片数量
    private float calibrationAngle;         //单个刻度的角度
    private PointF calibrationCenter;       //刻度环圆心
    private float calibrationSpacingAngle;  //刻度之间的角度
    private float bubbleRadius;             //内圈半径
    private float bubbleLnnerRadius;        //内圈渐变限制半径

    private Rect haloViewFrame;             //光环层范围
    private float haloRadius;               //光环半径
    private float haloThickness;            //光环宽度
    private PointF haloCenter;              //光环圆心
    private PointF haloLightCenter;         //高光圆心
    private float haloLightRadius;          //高光尺寸

    private Rect centerLabelFrame;          //中心标签范围
    private Rect leftLabelFrame;            //左边标签范围
    private Rect numberLabelFrame;          //中心数字标签范围
    private Rect unitLabelFrame;            //中心单位标签范围
    private Rect graphButtonFrame;          //图表按钮范围

    private int minNumberLabelOriginY;          //朝下滑动的时候数字标签的Y值
    private int dataViewMinHeight;          //数据栏的最小高度
    /**
     * Vertical distance from the number label's full-size top to its top when centered in the
     * minimum-height data bar; it is positive when the full position is lower.
     */
    private float numberLabelSlidingNumber; //数字标签可滑动的距离

    /**
     * Values are read from GlobalValue only here and are never recomputed, so a different screen
     * size needs a new instance.
     */
    public DashboardViewFrame(){
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){

        int acreenWidth = GlobalValue.kSCREEN_WIDTH;
        int acreenHeight = GlobalValue.kSCREEN_HEIGHT;
        //整个仪表盘的Frame
        int dashboardLayoutHeight = GlobalValue.kAdapter(307);
        dashboardLayoutFrame = new Rect(0, 0, acreenWidth, dashboardLayoutHeight);

        //刻度控件
        int calibrationOriginY;                 //刻度层的Y值
        int calibrationDiameter;                //刻度环的直径
        float calibrationLayerRadius;           //刻度层的半径
        int dvWidth;                            //仪表盘的宽

        calibrationOriginY = GlobalValue.kAdapter(18);
        calibrationThickness = GlobalValue.kAdapterF(10);
        calibrationDiameter = GlobalValue.kAdapter(257);
        // The cast truncates an odd diameter: a diameter of 257 px gives a layer radius of 128, so
        // the center sits half a pixel up and left of the bitmap's exact middle.
        calibrationLayerRadius = (int)(calibrationDiameter * 0.5);
        dvWidth = acreenWidth;
        int calibrationOriginX = (int)((dvWidth - calibrationDiameter) * 0.5);
        // A stroke is centered on its radius, so half the thickness is taken off to keep the ring
        // inside the bitmap; a layer radius of 128 and a thickness of 10 give a stroke radius of
        // 123.
        calibrationRadius = (int)(calibrationLayerRadius - calibrationThickness * 0.5f) ;
        calibrationViewFrame = new Rect(0, 0, calibrationDiameter, calibrationDiameter);
        // The ring is centered horizontally on the screen, and its top sits calibrationOriginY
        // below the dashboard's top.
        calibrationViewFrame.offset(calibrationOriginX, calibrationOriginY);
        calibrationNumber = 170;
        //每个刻度占一份角度，刻度间隔占两份
        calibrationAngle = 360.0f/calibrationNumber /3 ;
        calibrationSpacingAngle = calibrationAngle * 2;
        // This center is in the ring bitmap's own coordinates, not screen coordinates.
        calibrationCenter = new PointF(calibrationLayerRadius, calibrationLayerRadius);
        // The bubble sits inside the ring with a further 12 adapted units of clearance; its inner
        // radius, 18 adapted units smaller, marks where the gradient starts to fade in.
        bubbleRadius = (calibrationLayerRadius - calibrationThickness - GlobalValue.kAdapterF(12));
        bubbleLnnerRadius = bubbleRadius - GlobalValue.kAdapterF(18);

        //光环调整控件
        int haloViewOriginY, haloViewOriginX;   //光环层的X、Y值
        int haloViewDiameter;                   //光环环的直径

        haloThickness = GlobalValue.kAdapterF(3);
        haloLightRadius = GlobalValue.kAdapterF(8);
        // The halo bitmap radius adds the highlight radius beyond the drawn ring so that the
        // highlight circle near the ring fits inside the bitmap; haloRadius excludes it and is the
        // radius the ring is drawn at.
        float haloRadiusF = bubbleRadius + haloThickness + haloLightRadius;
        haloRadius = bubbleRadius + haloThickness;//此变量用于光环进行绘制
        haloCenter = new PointF(haloRadiusF, haloRadiusF);
        haloViewDiameter = (int)(haloRadiusF * 2);

        haloViewOriginX = (int)((dvWidth - haloViewDiameter) * 0.5);
        // Centers the halo bitmap on the ring's center by adding half the difference between the
        // two diameters to the ring's top.
        haloViewOriginY = (int)(calibrationOriginY + (calibrationDiameter - haloViewDiameter) * 0.5);
        haloViewFrame = new Rect(0, 0, haloViewDiameter, haloViewDiameter);
        haloViewFrame.offset(haloViewOriginX, haloViewOriginY);

        // Math.cos and Math.sin take radians, so this angle is 180/2250 = 0.08 rad, about 4.6°.
        float haloLightAngle = 180 / 2250.0f;
        float rh = haloRadiusF - haloLightRadius;
        // The highlight center is offset from the point (rh, rh) by haloRadiusF along that angle,
        // in halo-bitmap coordinates.
        float hlcenterX = rh + (float)Math.cos(haloLightAngle) * haloRadiusF;
        float hlcenterY = rh + (float)Math.sin(haloLightAngle) * haloRadiusF;
        haloLightCenter = new PointF(hlcenterX, hlcenterY);

        //label控件
        int centerLabelOriginY,numberLabelOriginY;                  //标签的Y值
        int centerLabelFontSize, numberLabelFontSize;               //标签字体大小
        float numberLabelAndCenterLabelSpacing;         //数字标签和中心标签的间距
        int centerLabelFontHeight, numberLabelFontHeight;   //标签字体高度

        numberLabelFontSize = GlobalValue.kAdapter(48);
        centerLabelFontSize = GlobalValue.kAdapter(14);
        Paint.FontMetrics fm;
        // One paint is reused for three text sizes, so the font metrics must be read after each
        // setTextSize and before the size changes again.
        TextPaint numberPaint = VPDrawTools.myTextPaint(numberLabelFontSize);
        fm = numberPaint.getFontMetrics();
        // Line height is the distance from the font's top to its descent, rounded up, plus 2 px of
        // padding.
        numberLabelFontHeight = (int)Math.ceil(fm.descent - fm.top) + 2;
        numberPaint.setTextSize(centerLabelFontSize);
        fm = numberPaint.getFontMetrics();
        centerLabelFontHeight = (int)Math.ceil(fm.descent - fm.top) + 2;

        numberLabelAndCenterLabelSpacing = GlobalValue.kAdapterF(26);
        // Centers the stack of number label, spacing and center label within the ring's diameter,
        // then shifts it down 15 adapted units; calibrationOriginY is not added.
        numberLabelOriginY = (int)((calibrationDiameter - numberLabelFontHeight - numberLabelAndCenterLabelSpacing - centerLabelFontHeight) * 0.5f + GlobalValue.kAdapterF(15));
        // Zero width: only the top and bottom are used, because DataLayout.setModel measures the
        // text and builds a new rectangle with its own x and width.
        numberLabelFrame = new Rect(0, 0, 0, numberLabelFontHeight);
        numberLabelFrame.offset(0, numberLabelOriginY);
        //中心标签的Y值
        centerLabelOriginY = (int)(numberLabelOriginY + numberLabelFontHeight + numberLabelAndCenterLabelSpacing);

        //底部标签的Frame
        centerLabelFrame = new Rect(0, 0, calibrationDiameter, centerLabelFontHeight);
        centerLabelFrame.offset(calibrationOriginX, centerLabelOriginY);
        //单位标签
        unitLabelFrame = new Rect(0, 0, 0, centerLabelFontHeight);
        unitLabelFrame.offset(0, numberLabelOriginY);

        //数据栏
        dataViewMinHeight = GlobalValue.kAdapter(64);
        int leftMarginH = GlobalValue.kAdapter(15);//     标题Label和屏幕的间隔
        int dataTitleLabelHeight;
        numberPaint.setTextSize(GlobalValue.kAdapter(18));
        fm = numberPaint.getFontMetrics();
        dataTitleLabelHeight = (int)Math.ceil(fm.descent - fm.top) + 4;//   4是补白的
        // Centers the title vertically inside the minimum-height data bar; the box is placed 15
        // adapted units from the left and spans half the screen width.
        int dataTitleLabelOriginY = (int)((dataViewMinHeight - dataTitleLabelHeight) * 0.5);
        leftLabelFrame = new Rect(0, 0, (int)(dvWidth * 0.5), dataTitleLabelHeight);
        leftLabelFrame.offset(leftMarginH, dataTitleLabelOriginY);
        //最小的时候数字的Y值
        minNumberLabelOriginY = (int)((dataViewMinHeight - numberLabelFontHeight) * 0.5);
        numberLabelSlidingNumber = numberLabelOriginY - minNumberLabelOriginY;

        //图表按钮
        int graphButtonDiameter = GlobalValue.kAdapter(36);
        int graphButtonRightMargin = GlobalValue.kAdapter(15);
        int graphButtonLeftX = dvWidth - graphButtonRightMargin - graphButtonDiameter;
        // Centers the button vertically in a bottom band of dataViewMinHeight: with unscaled
        // values 307, 64 and 36, the top is 307 − 14 − 36 = 257, leaving 14 px below the button.
        int graphButtonOriginY = (int)(dashboardLayoutHeight - (dataViewMinHeight - graphButtonDiameter) * 0.5 - graphButtonDiameter);
        graphButtonFrame = new Rect(0, 0, graphButtonDiameter, graphButtonDiameter);
        graphButtonFrame.offset(graphButtonLeftX, graphButtonOriginY);
    }

    public Rect getDashboardLayoutFrame(){
        return dashboardLayoutFrame;
    }

    public Rect getCalibrationViewFrame() {
        return calibrationViewFrame;
    }

    public float getCalibrationRadius() {
        return calibrationRadius;
    }

    public float getCalibrationThickness() {
        return calibrationThickness;
    }

    public PointF getCalibrationCenter() {
        return calibrationCenter;
    }

    public int getCalibrationNumber() {
        return calibrationNumber;
    }

    public float getCalibrationAngle() {
        return calibrationAngle;
    }

    public float getCalibrationSpacingAngle() {
        return calibrationSpacingAngle;
    }

    public float getBubbleRadius() {
        return bubbleRadius;
    }

    public float getBubbleLnnerRadius() {
        return bubbleLnnerRadius;
    }

    public Rect getHaloViewFrame() {
        return haloViewFrame;
    }

    public float getHaloThickness() {
        return haloThickness;
    }

    public PointF getHaloCenter() {
        return haloCenter;
    }

    public float getHaloRadius() {
        return haloRadius;
    }

    public float getHaloLightRadius() {
        return haloLightRadius;
    }

    public PointF getHaloLightCenter() {
        return haloLightCenter;
    }

    public Rect getCenterLabelFrame() {
        return centerLabelFrame;
    }

    public int getDataViewMinHeight() {
        return dataViewMinHeight;
    }

    public Rect getLeftLabelFrame() {
        return leftLabelFrame;
    }

    public Rect getNumberLabelFrame() {
        return numberLabelFrame;
    }

    public Rect getUnitLabelFrame() {
        return unitLabelFrame;
    }

    public int getMinNumberLabelOriginY() {
        return minNumberLabelOriginY;
    }

    public float getNumberLabelSlidingNumber() {
        return numberLabelSlidingNumber;
    }

    public Rect getGraphButtonFrame() {
        return graphButtonFrame;
    }
}
