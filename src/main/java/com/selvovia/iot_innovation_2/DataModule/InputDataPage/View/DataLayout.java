/*
 * Shows a sensor reading over the dashboard: a title label near the top-left, and a large number
 * with a small unit beside it, all placed from DashboardViewFrame rectangles. setModel fills the
 * texts from a SensorModel. It also recomputes the horizontal positions of the number and unit, so
 * that the pair is centered as one group across the inner bubble's width.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.View;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.Frame.DashboardViewFrame;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;

@SuppressWarnings("all")
public class DataLayout extends FrameLayout {

    public TextView dataTitleLabel;  //左上角的Label
    private float leftSpacing;       //距离左边的间隙

    public TextView dataNumberLabel;     //中间大数据
    private Rect dataNumberLabelFrame;
    public TextView dataUnitLabel;       //中间小单元
    private Rect unitLabelFrame;
    private float dataNumberLabelWidth;  //内圈渐变的直径


    public DataLayout(Context context, DashboardViewFrame dvFrame) {
        super(context);
        setBackgroundResource(R.mipmap.data_background);

        dataTitleLabel = new TextView(context);
        setViewFrame(dataTitleLabel, dvFrame.getLeftLabelFrame());
        dataTitleLabel.setTextColor(ContextCompat.getColor(context, R.color.dividerColorWhiteValue80));
        dataTitleLabel.setTextSize(18);
        dataTitleLabel.setText("传感器");
        // The title starts fully transparent, so it stays invisible until its alpha is changed.
        dataTitleLabel.setAlpha(0);//透明度
        addView(dataTitleLabel);

        dataNumberLabel = new TextView(context);
        dataNumberLabelFrame = dvFrame.getNumberLabelFrame();
        setViewFrame(dataNumberLabel, dataNumberLabelFrame);
        dataNumberLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
        dataNumberLabel.setTextSize(48);
        dataNumberLabel.setText("0");
        dataNumberLabel.setGravity(Gravity.CENTER);//内容居中

        addView(dataNumberLabel);

        dataUnitLabel = new TextView(context);
        unitLabelFrame = dvFrame.getUnitLabelFrame();
        setViewFrame(dataUnitLabel, unitLabelFrame);
        dataUnitLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
        dataUnitLabel.setTextSize(14);
        dataUnitLabel.setText("");//这里的值需要用动态替换
        addView(dataUnitLabel);

        dataNumberLabelWidth = dvFrame.getBubbleLnnerRadius() * 2;
        // This is the left edge of the inner bubble measured across the whole dashboard width,
        // plus 20 px; the centering in setModel starts from here.
        leftSpacing = (dvFrame.getDashboardLayoutFrame().width() - dataNumberLabelWidth) * 0.5F + 20;

    }
    /**
     * 配置数据，中间数字，左上角属性
     * */
    public void setModel(SensorModel sModel){

        // A null model leaves every label as it was.
        if(sModel != null){
            //左上角属性
            dataTitleLabel.setText(sModel.getSensorName());
            //解决中间数字校准
            TextPaint paint = VPDrawTools.myTextPaint(dataNumberLabel.getTextSize());

            // The text is measured with a paint at the label's pixel text size; the +1 keeps a
            // fractional pixel from being lost when the width is truncated.
            int dataNumberLabelW  = (int)paint.measureText(sModel.getSensorData()) + 1;
            // The sensor style indexes the unit table directly, so a style outside the table's
            // range throws ArrayIndexOutOfBoundsException.
            String dataUnit = DataModel.sensorsUnitArray[sModel.getSensorStyle()];//获取单位
            paint.setTextSize(dataUnitLabel.getTextSize());//更换字体大小了再测一遍单元的宽度来计算放置位置

            int dataUnitLabelW = (int)paint.measureText(dataUnit)+1;

            int unitSpacing = 3;
            Rect calculateNumberRect = new Rect(0, dataNumberLabelFrame.top, dataNumberLabelW, dataNumberLabelFrame.bottom);
            // Centers the number, a 3 px gap and the unit as one group within the inner width:
            // with width 200, number 100 and unit 30, x = leftSpacing + (200 − 100 − 3 − 30)/2 =
            // leftSpacing + 33.5, then truncated.
            int calculateNumberOriginX = (int)(leftSpacing + (dataNumberLabelWidth - dataNumberLabelW - unitSpacing - dataUnitLabelW) * 0.5F);
            calculateNumberRect.offsetTo(calculateNumberOriginX, calculateNumberRect.top);
            setViewFrame(dataNumberLabel, calculateNumberRect);

            Rect calculateUnitRect = new Rect(0, unitLabelFrame.top, dataUnitLabelW, unitLabelFrame.bottom);
            // The unit starts right after the number plus the gap, and keeps the top taken from
            // the shared unit frame.
            int calculateUnitLabelOriginX = calculateNumberOriginX + dataNumberLabelW + unitSpacing;
            calculateUnitRect.offsetTo(calculateUnitLabelOriginX, calculateUnitRect.top);
            setViewFrame(dataUnitLabel, calculateUnitRect);

            // The texts are set after the frames, using the same strings that were measured.
            dataNumberLabel.setText(sModel.getSensorData());
            dataUnitLabel.setText(dataUnit);
        }
    }

    private void setViewFrame(View view ,Rect rect){
        LayoutParams lay = new LayoutParams(rect.width(),rect.height());
        lay.setMargins(rect.left,rect.top,0,0);
        view.setLayoutParams(lay);
    }


}
