/*
 * Draws a line chart as a stack of child views, each showing a bitmap painted once and set as its
 * background: two dashed grid layers, a row of X-axis labels under the grid, a gradient fill under
 * the curve, the smoothed curve, and dots with value labels. The caller sets the public axis
 * fields and numbersList before the first layout. onLayout then builds the layers through
 * initView, computes X positions once and Y positions from the values, and paints every layer.
 * setMinuteCurveData later replaces numbersList and repaints only the three curve layers; point i
 * uses entry i of numbersList, the X list and the Y list alike.
 */
package com.selvovia.iot_innovation_2.DataModule.CurvePage.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are added in initView in drawing order, so later layers (curve, then dots) paint over
 * the grid and the gradient.
 */
public class CurveLayout extends FrameLayout {
    private Context context;
    //网格图层
    private View horizontalGridView;   //横隔
    /**
     * Shares gridLayerFrame with horizontalGridView; drawVerticalGridView paints the horizontal
     * dashed lines into it, and drawHorizontalGridView paints the vertical ones into
     * horizontalGridView.
     */
    private View verticalGridView;  //纵隔
    //刻度图层
    private View horizontalCalibrationView;  //X轴刻度
    //曲线数值
    private View curveGradientView;
    private View curveView;
    private View curveNumberView;  //曲线数值

    /**
     * Starts at the top-left; its height is the chart height less the label row and the bottom
     * margin.
     */
    private RectF gridLayerFrame;  //第一图层大小
    private RectF horizontalCalibrationLayerFrame;  //X轴刻度图层大小
    /**
     * Spans the full chart height, so the curve layers overlap the grid, the label row and the
     * bottom margin.
     */
    private RectF curveLayerFrame;  //曲线图层大小

    //坐标系
    private float curveOriginY;  //起始点Y轴
    /**
     * One unit width left of the first tick, so it is negative whenever the unit width exceeds the
     * edge spacing.
     */
    private float curveOriginX;  //起始点X轴

    private final int kLineColor = Color.parseColor("#FEF34A");   //曲线颜色

    /**
     * Entry 0 is a lead-in point one unit left of the first tick, and the last entry is drawn at
     * the far-right X position; only the entries between them get dots. Each entry must parse as a
     * float, and the list may hold at most horizontalUnitsCount + 3 entries, because every index
     * also reads the X list.
     */
    public List<String> numbersList;   //曲线点的数值
    private float horizontalEdgeSpacing;    //正常点到边界的间距
    private float horizontalUnitWidth;  //正常点的间距
    private float verticalUnitHeight;   //纵向单位高度
    private int verticalUnitsCount; //纵向刻度个数
    /**
     * Counts intervals between ticks; labels and vertical grid lines number one more than this.
     */
    public int horizontalUnitsCount;   //横向刻度个数
    public float horizontalUnitNumber;  //X轴单位数值
    public int horizontalStartNumber;  //X轴起始数值
    public int verticalStartNumber;  //Y轴起始数值
    public int verticalMaxNumber;  //Y轴最大数值

    /**
     * Built once in initView from the unit width; the Y list below is rebuilt on every data
     * change.
     */
    private List<Float> curveHorizontalPointsXList;
    private List<Float>  curveVerticalPointsYList;

    public CurveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right, bottom);

        // initView assigns horizontalCalibrationView, so this block runs on the first layout pass
        // only. If the unit fields are zero at that moment, the early return leaves every layer
        // blank, and no later layout paints them.
        if (horizontalCalibrationView == null) {
            initView();
            // 数据不完全, 不要进行绘制
            if (horizontalUnitNumber == 0 || horizontalUnitsCount == 0) {
                return;
            }
            //绘制图层
            drawVerticalGridView();  //竖排第二图层
            drawHorizontalCalibrationView();  //X轴刻度图层
            drawHorizontalGridView();  //横排第一图层

            //绘制曲线
            calculateNumber();  //计算Y轴坐标

            // calculateNumber must run before these two because both read the Y list it builds;
            // drawCurveView also paints the gradient layer from its own path.
            drawCurveView();  //绘制曲线
            drawCurveNumberView(); //绘制点和数据
        }

    }

    //初始化View
    private void initView() {
        int fW = GlobalValue.kSCREEN_WIDTH;
        int navBarH = (int)getResources().getDimension(R.dimen.nav_bar_height);
        // Chart height is the screen height less two adapted margins and the navigation bar
        // height.
        int fH = (GlobalValue.kSCREEN_HEIGHT - GlobalValue.kAdapter(25)) - navBarH - GlobalValue.kAdapter(70);

        final float horizontalCalibrationLayerHeight = GlobalValue.kAdapterF(34);  //刻度图层高度
        float bottomH = GlobalValue.kAdapterF(50);
        // Taking the adapted values as 34 and 50, a chart height of 600 leaves 600 - 34 - 50 = 516
        // for the grid.
        float gridLayerHeight = fH - horizontalCalibrationLayerHeight - bottomH; //网格图层大小

        // 网格图层
        gridLayerFrame = new RectF(0, 0, fW, gridLayerHeight);
        horizontalGridView = new View(context);
        setViewFrame(horizontalGridView, gridLayerFrame);
        addView(horizontalGridView);

        verticalGridView = new View(context);
        setViewFrame(verticalGridView, gridLayerFrame);
        addView(verticalGridView);

        // 刻度图层
        horizontalCalibrationLayerFrame = new RectF(0, 0, fW, horizontalCalibrationLayerHeight);
        // Moves the label row to start at gridLayerHeight, directly under the grid; setViewFrame
        // turns that top into a margin.
        horizontalCalibrationLayerFrame.offsetTo(0, gridLayerHeight);
        horizontalCalibrationView = new View(context);
        setViewFrame(horizontalCalibrationView, horizontalCalibrationLayerFrame);
        addView(horizontalCalibrationView);

        // 曲线图层
        curveLayerFrame = new RectF(0, 0, fW, fH);
        curveGradientView = new View(context);
        setViewFrame(curveGradientView, curveLayerFrame);
        addView(curveGradientView);                 //渐变图层

        curveView = new View(context);
        setViewFrame(curveView, curveLayerFrame);
        addView(curveView);                 //曲线图层

        curveNumberView = new View(context);
        setViewFrame(curveNumberView, curveLayerFrame);
        addView(curveNumberView);           //数据点图层

        // 横纵坐标
        curveOriginY = fH - bottomH - horizontalCalibrationLayerHeight;

        // 计算坐标数值
        horizontalEdgeSpacing = GlobalValue.kAdapterF(20);

        // curveOriginY above equals gridLayerHeight, the grid's bottom edge, so a value equal to
        // verticalStartNumber sits on the lowest grid line. Ticks span the width less one edge
        // spacing per side: with width 400, spacing 20 and 6 units, horizontalUnitWidth is 360 / 6
        // = 60.
        float  horizontalWidth = fW - horizontalEdgeSpacing * 2;
        // A unit count of 0 divides a float by zero and yields Infinity instead of throwing;
        // onLayout then returns before drawing.
        horizontalUnitWidth = horizontalWidth / horizontalUnitsCount; //正常点的间距

        verticalUnitHeight = GlobalValue.kAdapterF(40) ;
        // Truncates to whole bands: 516 / 40 gives 12, and the leftover space at the top gets no
        // line.
        verticalUnitsCount = (int)(gridLayerHeight / verticalUnitHeight);

        // Must follow the unit width assignment, which it reads.
        calculateHorizontalPointsX(); // 计算横坐标
    }

    //分钟数据
    public void setMinuteCurveData(List<List>  minuteCurveNumberList, int index){
        // curveNumberView exists only after the first layout ran initView; earlier calls return
        // without storing the data.
        if (curveNumberView == null){
            return;
        }

        if (minuteCurveNumberList != null && minuteCurveNumberList.size() > 0) {
            List<String> numbersMArray = new ArrayList<>();
            for (List numberMArray:minuteCurveNumberList) {
                // Each row contributes its element at position index, which must be a String or
                // the cast throws ClassCastException.
                numbersMArray.add((String) numberMArray.get(index));
            }
            // With one row [a] becomes [a, a]; with two to seven rows the lead-in entry is
            // replaced by "0", so [b, c, d] becomes [0, c, d]; eight or more rows keep their first
            // value as the lead-in.
            int numberCount = numbersMArray.size();
            if (numberCount == 1){
                numbersMArray.add(numbersMArray.get(0));
            }else if(numberCount < 8){
                numbersMArray.set(0,"0");
            }
            // The trailing copy becomes the far-right end of the curve and never gets a dot, so
            // [0, c, d] ends as [0, c, d, d].
            numbersMArray.add(numbersMArray.get(numbersMArray.size()-1));
            numbersList = numbersMArray;
        } else {
            // Null or empty input yields a flat line at value 0 with no dots, since the dot loop
            // covers indices 1 to size - 2.
            numbersList = new ArrayList<>();
            numbersList.add("0");
            numbersList.add("0");
        }
        // Grid and label layers are left as they are; only the curve layers are repainted.
        calculateNumber();
        drawCurveView();
        drawCurveNumberView();
    }

    /////////////////////绘制 X轴刻度图层 //////////////////////////
    private void drawHorizontalCalibrationView() {
        // 准备绘制
        int bitmapWidth = (int)horizontalCalibrationLayerFrame.width();
        int bitmapHeight = (int)horizontalCalibrationLayerFrame.height();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        int kHorizontalTrueNumber = horizontalStartNumber; // 刻度数值
        float kHorizontalUnitNumber = horizontalUnitNumber;
        int kHorizontalUnitCount = horizontalUnitsCount;
        float kHorizontalUnitWidth = horizontalUnitWidth;
        float kHorizontalCalibrationX = horizontalEdgeSpacing;
        // Each label is centred in a box of this width around its tick's X position.
        float kHorizontalCalibrationWidth = GlobalValue.kAdapterF(40);
        float kHorizontalCalibrationWidthCenter = kHorizontalCalibrationWidth * 0.5f;
        float kHorizontalCalibrationY = GlobalValue.kAdapterF(5);

        TextPaint textPaint = VPDrawTools.myTextPaint(getResources().getDimension(R.dimen.font_size_14));
        textPaint.setColor(Color.parseColor("#ffffff"));

        // 绘制x轴刻度
        for (int i = 0; i <= kHorizontalUnitCount; ++i) {
            // xxx,原点坐标x
            float originX = kHorizontalCalibrationX - kHorizontalCalibrationWidthCenter;

            VPDrawTools.drawText(c, textPaint, kHorizontalTrueNumber + "",
                    originX, kHorizontalCalibrationY, kHorizontalCalibrationWidth, Layout.Alignment.ALIGN_CENTER);

            // The label is an int, so the compound add truncates: starting at 0 with a unit of
            // 2.5, the labels run 0, 2, 4, 6 and each fractional part is dropped.
            kHorizontalTrueNumber += kHorizontalUnitNumber;
            kHorizontalCalibrationX += kHorizontalUnitWidth;
        }

        // 展示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // View.setBackground exists only from API 16 (JELLY_BEAN); older versions need
            // setBackgroundDrawable. The same branch ends every draw method.
            horizontalCalibrationView.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            horizontalCalibrationView.setBackground(new BitmapDrawable(null, bitmap));
        }
    }

    ///////////////////////绘制 横向Y轴上的网格 ////////////////////
    private void drawHorizontalGridView() {
        // 准备开始绘制
        int bitmapWidth = (int)gridLayerFrame.width();
        int bitmapHeight = (int)gridLayerFrame.height();
        Bitmap gridBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas gridCanvas = new Canvas(gridBitmap);

        // Draws one vertical dashed line per tick at the same X positions as the labels.
        int kHorizontalUnitCount = horizontalUnitsCount;
        float kHorizontalUnitWidth = horizontalUnitWidth;
        float left = horizontalEdgeSpacing;
        float kHorizontalGridWidth = GlobalValue.kAdapterF(2);
        float kHorizontalGridWidthCenter = kHorizontalGridWidth * 0.5f;

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#19ffffff"));
        // 设置线型
        DashPathEffect lineEffect;
        // Dash pattern: 5 adapted units drawn, then 4 skipped.
        float[] ints = {GlobalValue.kAdapterF(5), GlobalValue.kAdapterF(4)};
        lineEffect = new DashPathEffect(ints, 0);
        gridPaint.setPathEffect(lineEffect);
        gridPaint.setStrokeWidth(kHorizontalGridWidth);

        // 1 画刻度
        for (int i = 0; i <= kHorizontalUnitCount; ++i) {
            // 原点坐标x
            float originX = left - kHorizontalGridWidthCenter;
            // The X is shifted left by half the stroke width.
            Path p = new Path();
            p.moveTo(originX, 0);
            p.lineTo(originX, bitmapHeight);
            gridCanvas.drawPath(p, gridPaint);

            left += kHorizontalUnitWidth;
        }

        // 1 展示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            horizontalGridView.setBackgroundDrawable(new BitmapDrawable(null, gridBitmap));
        } else {
            horizontalGridView.setBackground(new BitmapDrawable(null, gridBitmap));
        }
    }

    //绘制竖向的纵向网格
    private void drawVerticalGridView() {
        // 准备开始绘制
        int bitmapWidth = (int)gridLayerFrame.width();
        int bitmapHeight = (int)gridLayerFrame.height();
        Bitmap gridBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas gridCanvas = new Canvas(gridBitmap);

        int kVerticalUnitCount = verticalUnitsCount;
        float kVerticalUnitHeight = verticalUnitHeight;
        // Lines run from the bottom edge upward, one per band plus one, so the top line sits at
        // bitmapHeight minus verticalUnitsCount bands.
        float high = bitmapHeight;
        float kHorizontalGridWidth = GlobalValue.kAdapterF(2);
        float kHorizontalGridWidthCenter = kHorizontalGridWidth * 0.5f;

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#19ffffff"));
        // 设置线型
        DashPathEffect lineEffect;
        float[] ints = {GlobalValue.kAdapterF(5), GlobalValue.kAdapterF(4)};
        lineEffect = new DashPathEffect(ints, 0);
        gridPaint.setPathEffect(lineEffect);
        gridPaint.setStrokeWidth(kHorizontalGridWidth);

        // 1 画刻度
        for (int i = 0; i <= kVerticalUnitCount; ++i) {
            // 原点坐标y
            float originY = high - kHorizontalGridWidthCenter;
            // Raising the line by half its stroke keeps the bottom line's full thickness inside
            // the bitmap instead of half of it being clipped.
            Path p = new Path();
            p.moveTo(0, originY);
            p.lineTo(bitmapWidth, originY);
            gridCanvas.drawPath(p, gridPaint);

            high -= kVerticalUnitHeight;
        }

        // 1 展示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            verticalGridView.setBackgroundDrawable(new BitmapDrawable(null, gridBitmap));
        } else {
            verticalGridView.setBackground(new BitmapDrawable(null, gridBitmap));
        }
    }

    //曲线下区域
    private void drawCurveGradientView(Path curveGradientMaskPath) {
        int fW = (int)curveLayerFrame.width();
        int fH = (int)curveLayerFrame.height();

        Bitmap gradientBitmap = Bitmap.createBitmap(fW, fH, Bitmap.Config.ARGB_8888);
        Canvas gradientCanvas = new Canvas(gradientBitmap);
        Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        gradientPaint.setStyle(Paint.Style.FILL);

        // The gradient runs over the whole layer height, not the curve's height, so a pixel's
        // colour depends only on its Y position.
        LinearGradient mLinearGradient = new LinearGradient(0,0,0,fH, new int[] {
                Color.parseColor("#E56FDAA5"), Color.parseColor("#7f65B4EB")
        }, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(mLinearGradient);

        // Clipping to the closed curve path before filling restricts the gradient to the area
        // under the curve.
        gradientCanvas.clipPath(curveGradientMaskPath);
        gradientCanvas.drawRect(0, 0, fW, fH, gradientPaint);

        // 展示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            curveGradientView.setBackgroundDrawable(new BitmapDrawable(null, gradientBitmap));
        } else {
            curveGradientView.setBackground(new BitmapDrawable(null, gradientBitmap));
        }
    }


    private void drawCurveView() {
        int fW = (int)curveLayerFrame.width();
        int fH = (int)curveLayerFrame.height();
        Bitmap bitmap = Bitmap.createBitmap(fW, fH, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        List<String> kNumbersArray = numbersList;

        // 曲线两端点的中点
        // 1 先计算所有线段的中点
        List<PointF> lineCenterArray = new ArrayList<>();
        int i;
        // Builds size - 1 segment midpoints; midpoint k lies halfway between points k and k + 1.
        for (i=1; i<kNumbersArray.size(); ++i) {
            float tmpStartX = curveHorizontalPointsXList.get(i-1);
            float tmpStartY = curveVerticalPointsYList.get(i-1);
            float tmpEndX = curveHorizontalPointsXList.get(i);
            float tmpEndY = curveVerticalPointsYList.get(i);
            PointF lineCenter = new PointF(tmpStartX+(tmpEndX-tmpStartX)*0.5f, tmpStartY+(tmpEndY-tmpStartY)*0.5f);
            lineCenterArray.add(lineCenter);
        }
        // 2 再利用中点计算中点
        List<PointF> twoLineCenterArray = new ArrayList<>();
        // Entry k is the midpoint of midpoints k and k + 1, lying near point k + 1; there are size
        // - 2 entries.
        for (i=0; i<lineCenterArray.size()-1; ++i) {
            PointF lineCenterTmp1 = lineCenterArray.get(i);
            PointF lineCenterTmp2 = lineCenterArray.get(i+1);
            PointF twoLineCenterTmp = new PointF(lineCenterTmp1.x+(lineCenterTmp2.x-lineCenterTmp1.x)*0.5f, lineCenterTmp1.y+(lineCenterTmp2.y-lineCenterTmp1.y)*0.5f);
            twoLineCenterArray.add(twoLineCenterTmp);
        }

        // 画线条
        float kLineWidth = GlobalValue.kAdapterF(3);
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(kLineWidth);
        linePaint.setColor(kLineColor);

        Path p = new Path();
        // Starts at the lead-in X, a line width below the bitmap's bottom edge, so the stroke of
        // the closing edges falls outside the bitmap.
        p.moveTo(curveOriginX, fH + kLineWidth);


        for (i=0; i<kNumbersArray.size(); ++i) {
            PointF p2 = new PointF(curveHorizontalPointsXList.get(i), curveVerticalPointsYList.get(i));
            if (i>0) {
                PointF p1 = new PointF(curveHorizontalPointsXList.get(i-1), curveVerticalPointsYList.get(i-1));
                // 最后一个数
                if (i == kNumbersArray.size()-1) {
                    // The final point is moved to the last X entry, and p1 shares that X; because
                    // the last value repeats the one before it, the curve ends with a flat run out
                    // to that far-right position.
                    p2.x = curveHorizontalPointsXList.get(curveHorizontalPointsXList.size()-1);
                    p1.x = p2.x;
                }

                PointF contorl1;
                PointF contorl2;

                // For a middle segment, control 1 is the segment midpoint shifted by the offset of
                // p1 from the preceding midpoint of midpoints. With points (0,100), (40,60),
                // (80,80): midpoints (20,80) and (60,70), their midpoint (40,75); for i = 2
                // control 1 is (60 - 0, 70 - 15) = (60,55).
                PointF lineCenter = lineCenterArray.get(i-1);

                // 为第一个点
                if (i == 1) {
                    // The first segment has no preceding midpoint of midpoints, so it uses its
                    // start point as control 1.
                    contorl1 = p1;
                } else {
                    PointF twoLineCenter = twoLineCenterArray.get(i-2);
                    contorl1 = new PointF(lineCenter.x-(twoLineCenter.x-p1.x), lineCenter.y-(twoLineCenter.y-p1.y));
                }

                // 为最后一个点
                if (i == kNumbersArray.size()-1) {
                    // The last segment has no following midpoint of midpoints, so it uses its end
                    // point as control 2.
                    contorl2 = p2;
                } else {
                    PointF twoLineCenter = twoLineCenterArray.get(i-1);
                    contorl2 = new PointF(lineCenter.x+(twoLineCenter.x-p2.x), lineCenter.y-(twoLineCenter.y-p2.y));
                }

                p.cubicTo(contorl1.x, contorl1.y, contorl2.x, contorl2.y, p2.x, p2.y);
            } else {
                // For i = 0 this draws a straight vertical edge up from below the layer to the
                // lead-in point.
                p.lineTo(p2.x, p2.y);
            }
        }

        // 最后补点, 闭合到右下角
        p.lineTo(fW + Math.abs(curveOriginX), fH + kLineWidth);
        // Closing back to the start adds the bottom edge below the bitmap, making the path a
        // closed shape usable as a clip.
        p.close();

        c.drawPath(p, linePaint);
        //展示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            curveView.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            curveView.setBackground(new BitmapDrawable(null, bitmap));
        }

        // The same closed path is passed on as the gradient clip.
        drawCurveGradientView(p);
    }

    private void drawCurveNumberView() {
        // 准备
        int fW = (int)curveLayerFrame.width();
        int fH = (int)curveLayerFrame.height();

        Bitmap bitmapOfBmp = Bitmap.createBitmap(fW, fH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapOfBmp);

        float kCircleOuterWidth = GlobalValue.kAdapterF(14);
        // The outer circle has half the 14-unit width as its radius and the inner circle half the
        // 10-unit width, leaving a ring of the outer colour around a dot in the curve colour.
        float cirRadius = kCircleOuterWidth*0.5f;
        float kCircleWidth = GlobalValue.kAdapterF(10);
        float kCircleWidthCenter = kCircleWidth*0.5f;
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        TextPaint textPaint = VPDrawTools.myTextPaint(getResources().getDimension(R.dimen.font_size_14));
        textPaint.setColor(Color.parseColor("#ffffff"));

        float numberTitleH = GlobalValue.kAdapterF(14) + 4;
        // Label box is a unit width less 8 adapted units, centred on the point, so neighbouring
        // labels keep a gap.
        float numberTitleW = horizontalUnitWidth - GlobalValue.kAdapterF(8);
        float numberTitleWCenter = numberTitleW * 0.5f;
        // The label sits above the dot: its top is the point Y minus the outer radius plus one
        // unit, minus the box height.
        float topInterval = cirRadius + GlobalValue.kAdapterF(1);

        int i;
        // Skips the lead-in entry and the trailing copy, so only the caller's visible values get
        // dots and labels.
        for (i=1; i<numbersList.size()-1; ++i) {
            PointF curvePoint = new PointF(curveHorizontalPointsXList.get(i), curveVerticalPointsYList.get(i));

            // 画圆
            //outer
            circlePaint.setColor(Color.parseColor("#357DD1"));
            canvas.drawCircle(curvePoint.x, curvePoint.y, cirRadius, circlePaint);
            //inner
            circlePaint.setColor(kLineColor);
            canvas.drawCircle(curvePoint.x, curvePoint.y, kCircleWidthCenter,circlePaint);

            // 画数字
            float numberTitleX = curvePoint.x - numberTitleWCenter;
            float numberTitleY = curvePoint.y - topInterval - numberTitleH;
            VPDrawTools.drawText(canvas, textPaint, numbersList.get(i),
                    numberTitleX, numberTitleY, numberTitleW, Layout.Alignment.ALIGN_CENTER);
        }

        // 展示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            curveNumberView.setBackgroundDrawable(new BitmapDrawable(null, bitmapOfBmp));
        } else {
            curveNumberView.setBackground(new BitmapDrawable(null, bitmapOfBmp));
        }
    }

    //计算X轴数据
    private void calculateHorizontalPointsX() {
        // With spacing 20 and unit 60 this is 20 - 60 = -40.
        curveOriginX = horizontalEdgeSpacing - horizontalUnitWidth;

        curveHorizontalPointsXList = new ArrayList<>();

        float curveHorizontalPointX = curveOriginX;

        // X轴坐标, 注意: 向右方向
        // 个数: horizontalUnitsCount+3个
        for (int i=0; i<=horizontalUnitsCount + 2; ++i) {
            // With 6 units this yields 9 positions: -40, 20, 80, ..., 380, 440; positions 1 to 7
            // are the ticks and 440 lies one unit past the last tick.
            curveHorizontalPointsXList.add(curveHorizontalPointX);
            curveHorizontalPointX += horizontalUnitWidth;
        }
    }

    //计算Y轴数据
    private void calculateNumber() {
        curveVerticalPointsYList = new ArrayList<>();

        // The range from start to max is spread evenly over the bands. For example, with a start
        // of -20, a max of 100 and 6 bands, this is 20 per band. With 40-pixel bands that makes 2
        // pixels per value.
        float perNumber = (float) (verticalMaxNumber - verticalStartNumber) / verticalUnitsCount;
        // Pixels per unit of value; with the example above, 40 / 20 = 2.
        float perHeight = verticalUnitHeight / perNumber;
        float kStartNumber = verticalStartNumber;
        float kBaseY = curveOriginY; //曲线起始Y

        List<String> mArray = numbersList;
        for (int i=0; i<mArray.size(); ++i) {
            // Throws NumberFormatException for a non-numeric entry. Continuing the example, a
            // value of 30 gives (30 + 20) × 2 = 100 pixels above curveOriginY.
            float number = Float.parseFloat(mArray.get(i));
            // 高度
            float height = (number - kStartNumber) * perHeight;
            // Y轴位置
            float pointY = kBaseY - height;

            curveVerticalPointsYList.add(pointY);
        }
    }

    // 设置View的frame
    private void setViewFrame(View target, RectF frame) {
        // Frame values are truncated to whole pixels.
        int l = (int)frame.left;
        int t = (int)frame.top;
        int w = (int)frame.width();
        int h = (int)frame.height();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        // Margins are set only for frames offset from the origin, which here is the label row
        // pushed down by its top.
        if ((l+t) > 0) {
            layoutParams.setMargins(l, t, 0, 0);
        }
        target.setLayoutParams(layoutParams);
    }
}
