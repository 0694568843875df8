/*
 * Shows one sensor as a list row with an icon, the sensor name, and the current value followed by
 * its unit. The icon and unit come from DataModel tables indexed by the sensor's type code, and
 * the unit text is drawn in grey at its own size. The constructor inflates the row layout into
 * this RelativeLayout and caches its child views, so setSensorModel can refill the same row for
 * any sensor. selectCell only switches the background between a highlight colour and white.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.View;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;

public class InputDataPageListViewCell extends RelativeLayout{
    private ImageView sensorImageView;
    private TextView sensorTextView;
    private TextView sensorNumberTextView;
    private View divider;
    /**
     * Kept for the ContextCompat colour lookups in setSensorModel and selectCell.
     */
    private Context context;

    public InputDataPageListViewCell(Context context) {
        super(context);
        this.context=context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.input_data_page_list_view_cell,this);
        sensorImageView= (ImageView)this.findViewById(R.id.sensor_image_view);
        sensorTextView=(TextView)this.findViewById(R.id.sensor_name_text_view);
        sensorNumberTextView=(TextView)this.findViewById(R.id.sensor_number_text_view);
        divider=this.findViewById(R.id.divider_view);
    }

    public void setSensorModel(SensorModel sensorModel, boolean isDivider){
        int sensorStyle=sensorModel.getSensorStyle();

        // The sensor style is used directly as an index into DataModel's icon and unit arrays, so
        // it must lie within both arrays' bounds.
        sensorImageView.setImageResource(DataModel.sensorsIconNamedArray[sensorStyle]);
        sensorTextView.setText(sensorModel.getSensorName());
        String sensorUnit=DataModel.sensorsUnitArray[sensorStyle];
        // getSensorData is never null after SensorModel.setData, so the value text always has a
        // defined length for the spans below.
        String sensorNumberTitle=sensorModel.getSensorData()+sensorUnit;
        SpannableString sensorNumberSStr=new SpannableString(sensorNumberTitle);

        int fontSize;
        // Steering-gear rows get the 18 font dimension for the unit, and every other type gets the
        // 14 one.
        if(sensorModel.getSensorStyle()== SensorModel.ENUM_SENSOR_STEERING_GEAR){
            fontSize=(int)getResources().getDimension(R.dimen.font_size_18);
        }else{
            fontSize=(int)getResources().getDimension(R.dimen.font_size_14);
        }

        // Both spans cover only the unit suffix, running from the end of the value text to the end
        // of the string. For example, value "25.0" with a two-character unit styles indices 4 to
        // 6. An empty unit gives a zero-length span.
        sensorNumberSStr.setSpan(new AbsoluteSizeSpan(fontSize),sensorModel.getSensorData().length(),sensorNumberTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sensorNumberSStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.fontColorGreyValue60)),sensorModel.getSensorData().length(),sensorNumberTitle.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sensorNumberTextView.setText(sensorNumberSStr);

        if(isDivider){
            divider.setVisibility(VISIBLE);
        }else{
            // INVISIBLE hides the divider but keeps its layout space, unlike GONE.
            divider.setVisibility(INVISIBLE);
        }
    }

    public void selectCell(boolean flag){
        int colors;
        if(flag){
            // Selected rows get a fixed hex colour, and unselected rows get the white colour
            // resource.
            colors=Color.parseColor("#ededed");
        }else{
            colors=ContextCompat.getColor(context,R.color.white);
        }

        setBackgroundColor(colors);

    }
}
