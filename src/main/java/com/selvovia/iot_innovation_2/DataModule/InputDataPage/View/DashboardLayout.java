/*
 * Builds the dashboard's visual stack as a FrameLayout with three children placed at absolute
 * offsets taken from a DashboardViewFrame. The first is a static view whose background is a
 * pre-rendered tick ring with a radial bubble; the second is a view whose background is a fading
 * halo arc with a glowing highlight; the third is a centered caption. Both images are drawn once
 * into bitmaps in the constructor, so later changes to the frame object do not redraw them. Only
 * the halo view moves: startAnim spins it continuously about its own center, stopAnim removes the
 * spin, and setTitle replaces the caption text.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.Frame.DashboardViewFrame;

@SuppressWarnings("all")
/**
 * 这个类负责绘画出仪表盘控件，负责完成动画，需要设置它的Frame
 **/
public class DashboardLayout extends FrameLayout {

    private Context mContext;

    private View calibrationView;           //缺陷:不能动态设置仪表盘的变化
    private View haloView;
    private TextView centerLabel;           //底部Label

    /**
     * Each view field must be assigned and sized before its draw method runs, because the draw
     * methods set the background on the field itself. Children are added in drawing order, so the
     * halo paints over the ring and the caption paints over both.
     */
    public DashboardLayout(Context context, DashboardViewFrame dvFrame) {
        super(context);
        mContext = context;

        //刻度控件
        calibrationView = new View(context);
        setViewFrame(calibrationView,dvFrame.getCalibrationViewFrame());
        addView(calibrationView);
        drawCalibrationLayerWithDVFrame(dvFrame);

        //中央动画层
        haloView = new View(context);
        setViewFrame(haloView,dvFrame.getHaloViewFrame());
        addView(haloView);
        drawHaloLayerWithDVFrame(dvFrame);

        //居中下方的Label
        centerLabel = new TextView(context);

        setViewFrame(centerLabel,dvFrame.getCenterLabelFrame());
        centerLabel.setTextColor(ContextCompat.getColor(context,R.color.dividerColorWhiteValue80));
        centerLabel.setTextSize(14);
        centerLabel.setGravity(Gravity.CENTER);
        // This default caption stays until setTitle replaces it.
        centerLabel.setText("传感器");
        addView(centerLabel);
    }

    /**
     * 设置刻度盘标题
     * */
    public void setTitle(String title){
        centerLabel.setText(title);

    }

    /**
     * 开始动画
     * */
    public void startAnim(){
        // Rotates from 0 to -360 degrees, that is counterclockwise, about the view's own center
        // (0.5 relative on both axes).
        Animation animation = new RotateAnimation(0,-360, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        // The view makes one full turn every 7 s at constant speed, and the Integer.MAX_VALUE
        // repeat count keeps it turning; calling startAnim again replaces the running animation
        // with a fresh one starting from 0°.
        animation.setDuration(7000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setInterpolator(new LinearInterpolator());
        haloView.startAnimation(animation);
    }

    /**
     * 结束动画
     * */
    public void stopAnim(){
        // Removes the rotation, so the halo is shown again at its unrotated angle.
        haloView.clearAnimation();
    }
    /**
     * 绘制刻度
     **/
    private void drawCalibrationLayerWithDVFrame(DashboardViewFrame dvFrame){

        int width = dvFrame.getCalibrationViewFrame().width();
        int height = dvFrame.getCalibrationViewFrame().height();
        // The bitmap matches the ring view's frame, so the drawing maps one to one onto the view.
        Bitmap layerInnerContents = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layerInnerContents);
        Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(ContextCompat.getColor(mContext, R.color.dividerColorWhiteValue80));
        _paint.setStrokeWidth(dvFrame.getCalibrationThickness());

        float startAngle = 0;
        float calibrationRadius = dvFrame.getCalibrationRadius();
        float calibrationDiameter = calibrationRadius *2 ;
        PointF calibrationCenter = dvFrame.getCalibrationCenter();
        // The arc bounds are a square around the stroke radius, centered on the ring center, so
        // half the stroke falls on each side of that radius.
        RectF calibrationFrame = new RectF(0, 0, calibrationDiameter, calibrationDiameter);
        calibrationFrame.offset(calibrationCenter.x - calibrationRadius, calibrationCenter.y - calibrationRadius);
        float calibrationAngle = dvFrame.getCalibrationAngle();
        float calibrationSpacingAngle = dvFrame.getCalibrationSpacingAngle();
        // Android arcs start at 3 o'clock and run clockwise; each pass draws one tick and then
        // advances by tick plus gap, about 2.118°, so 170 passes go round once.
        for(int i=0;i< dvFrame.getCalibrationNumber();i++){
            canvas.drawArc(calibrationFrame,startAngle, calibrationAngle,false,_paint);
            startAngle += calibrationAngle + calibrationSpacingAngle;
        }
        // The same paint is switched to fill and given a shader for the bubble, so the ticks must
        // be drawn before this point.
        _paint.setStyle(Paint.Style.FILL);
        // The bubble is fully transparent from the center out to the inner-radius fraction, then
        // rises to white at alpha 0x5a at the bubble edge.
        RadialGradient gradient = new RadialGradient(calibrationCenter.x,
            calibrationCenter.y,
            dvFrame.getBubbleRadius(),
            new int[]{Color.parseColor("#00ffffff"),Color.parseColor("#5affffff")},
            new float[]{(dvFrame.getBubbleLnnerRadius()/dvFrame.getBubbleRadius()),1},
            Shader.TileMode.CLAMP);
        _paint.setShader(gradient);

        canvas.drawCircle(calibrationCenter.x,calibrationCenter.y,dvFrame.getBubbleRadius(),_paint);

        //setBackground 从 API 16 起可用，低版本使用 setBackgroundDrawable
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            calibrationView.setBackgroundDrawable(new BitmapDrawable(null,layerInnerContents));
        }else{
            calibrationView.setBackground(new BitmapDrawable(null,layerInnerContents));
        }

    }

    /**
     * 绘制光环
     * */
    private void drawHaloLayerWithDVFrame(DashboardViewFrame dvFrame){

        int width = dvFrame.getHaloViewFrame().width();
        int height = dvFrame.getHaloViewFrame().height();
        Bitmap layerInnerContents = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layerInnerContents);
        Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        _paint.setStyle(Paint.Style.STROKE);
        // Round caps extend each segment past its ends, so neighbouring segments overlap at the
        // joins.
        _paint.setStrokeCap(Paint.Cap.ROUND);

        // The halo arc is 40 segments of 75/40 = 1.875° each, covering 75° from 3 o'clock; the
        // alpha and width set per segment give the arc a tapering tail.
        int alpha = 0xf2;
        float anglePi = 75.0f;
        float anglePiCount = 40;
        float anglePiCountAngle = anglePi / anglePiCount;
        float startAngle = 0;
        PointF centerPoint = dvFrame.getHaloCenter();
        float lineWidth = dvFrame.getHaloThickness();
        float radius = dvFrame.getHaloRadius();
        float dianmeter = radius * 2;
        RectF rectF = new RectF(0, 0, dianmeter, dianmeter);
        rectF.offset(centerPoint.x - radius,centerPoint.y - radius);
        for (int i= 0;i< anglePiCount;i++){
            // From the fifth segment, alpha drops by 7 per segment: it is 242 − 7·34 = 4 at i =
            // 37, then is clamped to 0 for i = 38 and 39, so the end of the tail is invisible.
            if(i > 3){
                alpha -= 7;
                if(alpha < 0) alpha = 0;
            }
            // From the eighth segment, the stroke thins by 0.0125 px per segment, 33 times, so the
            // last segment is about 0.41 px thinner than the first.
            if(i > 6){
                lineWidth -= 0.0125f;
            }
            _paint.setStrokeWidth(lineWidth);
            _paint.setColor(Color.argb(alpha,0xff,0xff,0xff));
            canvas.drawArc(rectF,startAngle,anglePiCountAngle,false,_paint);
            startAngle += anglePiCountAngle;
        }

        //高光
        PointF lightPoint = dvFrame.getHaloLightCenter();
        float lightRadius = dvFrame.getHaloLightRadius();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.parseColor("#F9F4C4"));
        // With null positions, the two colors spread evenly from the center to the radius, fading
        // the highlight from opaque to fully transparent at its edge.
        RadialGradient gradient = new RadialGradient(lightPoint.x,lightPoint.y,
            lightRadius,
            new int[]{Color.parseColor("#F9F4C4"),Color.parseColor("#00F9F4C4")},
            null,
            Shader.TileMode.CLAMP);
        _paint.setShader(gradient);
        canvas.drawCircle(lightPoint.x,lightPoint.y,lightRadius,_paint);

        //setBackground 从 API 16 起可用，低版本使用 setBackgroundDrawable
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            haloView.setBackgroundDrawable(new BitmapDrawable(null,layerInnerContents));
        }else{
            haloView.setBackground(new BitmapDrawable(null,layerInnerContents));
        }
    }

    /**
     * 设置Frame
     * */
    private void setViewFrame(View view , Rect rect){
        // A FrameLayout child with no gravity sits at the top-left, so the left and top margins
        // place it at the rectangle's origin.
        LayoutParams lay = new LayoutParams(rect.width(),rect.height());
        lay.setMargins(rect.left,rect.top,0,0);
        view.setLayoutParams(lay);
    }

}
