/*
 * Inflates one row of the lamp list and fills it from a SensorModel: an icon chosen by sensor
 * style, the sensor name, a lamp image chosen from the sensor's reading, and an optional divider.
 * The constructor must finish inflating before setSensorModel is called, because that method
 * writes into the views the constructor looked up.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;

@SuppressWarnings("all")
public class InputDataPageLampListViewCell extends RelativeLayout {

    private ImageView sensorImageView;
    private TextView sensorTextView;
    private ImageView sensorValueImageView;

    private View divider;

    public InputDataPageLampListViewCell(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.input_data_page_lamp_list_view_cell,this);

        sensorImageView = (ImageView)findViewById(R.id.sensor_image_view);
        sensorTextView = (TextView)findViewById(R.id.sensor_name_text_view);
        sensorValueImageView = (ImageView)findViewById(R.id.sensor_value_image_view);

        divider = findViewById(R.id.divider_view);

    }

    public void setSensorModel(SensorModel model, boolean isDivider){
        int sensorStyle = model.getSensorStyle();
        // The sensor style indexes the icon table directly, so a style outside the table's range
        // throws ArrayIndexOutOfBoundsException.
        int sensorImageName = DataModel.sensorsIconNamedArray[sensorStyle];
        sensorImageView.setImageResource(sensorImageName);
        sensorTextView.setText(model.getSensorName());

        // The reading must be a plain integer string, or Integer.parseInt throws
        // NumberFormatException. Values above 0 show the bright lamp; 0 and negative values show
        // the other image.
        int sensorValue = Integer.parseInt(model.getSensorData());
        int sensorValueImageId;
        if(sensorValue > 0){
            sensorValueImageId = R.mipmap.lamp_bright_0;
        }else{
            sensorValueImageId = R.mipmap.lamp_destroy_0;
        }

        sensorValueImageView.setImageResource(sensorValueImageId);

        if(isDivider){
            divider.setVisibility(VISIBLE);
        }else{
            // INVISIBLE keeps the divider's space, so rows with and without a divider keep the
            // same height.
            divider.setVisibility(INVISIBLE);
        }


    }

}
