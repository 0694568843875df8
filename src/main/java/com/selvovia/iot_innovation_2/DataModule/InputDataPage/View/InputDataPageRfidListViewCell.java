/*
 * Shows one RFID sensor as a list row: its icon and name, a card-holder name, the card number
 * grouped by SensorModel.getRfidNumber, and the time that number last changed. The holder name
 * falls back to a fixed placeholder when it is absent. The time is rewritten only when the
 * formatted number differs from the text the row already shows. The row itself therefore carries
 * the previous reading between calls, and the comparison only has meaning while the row keeps
 * showing the same sensor.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class InputDataPageRfidListViewCell extends RelativeLayout{
    private ImageView sensorImageView;
    private View divider;
    private TextView sensorTextView;
    private TextView rfidNameTextView;
    private TextView sensorNumberTextView;
    private TextView rfidTimeTextView;

    public InputDataPageRfidListViewCell(Context context){
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.input_data_page_rfid_list_view_cell,this);
        sensorImageView= (ImageView)this.findViewById(R.id.sensor_image_view);
        sensorTextView=(TextView)this.findViewById(R.id.sensor_name_text_view);
        rfidNameTextView=(TextView)this.findViewById(R.id.rfid_name_text_view);
        sensorNumberTextView=(TextView)this.findViewById(R.id.sensor_number_text_view);
        rfidTimeTextView=(TextView)this.findViewById(R.id.rfid_time_text_view);
        divider=this.findViewById(R.id.divider_view);
    }

    public void setSensorModel(SensorModel sensorModel,String rfidName,boolean isDivider){
        int sensorStyle=sensorModel.getSensorStyle();

        sensorImageView.setImageResource(DataModel.sensorsIconNamedArray[sensorStyle]);
        sensorTextView.setText(sensorModel.getSensorName());
        String rfidMame="";

        // A null name and an empty name both show the same fixed placeholder string.
        if(rfidName==null||rfidName.length()==0){
            rfidMame="无";
        }else{
            rfidMame=rfidName;
        }
        rfidNameTextView.setText(rfidMame);

        String rfidNumber=SensorModel.getRfidNumber(sensorModel.getSensorData());
        // Compare with the previously shown number before replacing it
        boolean numberChanged=!rfidNumber.equals(sensorNumberTextView.getText().toString());
        sensorNumberTextView.setText(rfidNumber);
        if(numberChanged){
            String rfidTime;
            // This all-zero grouping is what getRfidNumber returns for null data and for the
            // model's default "0", so it is treated as no card and shows "--" instead of a time.
            if(rfidNumber.equals("0000 0000 00")){
                rfidTime="--";
            }else{
                // The stamp comes from the device clock in the default time zone, taken when this
                // row first sees the change rather than when the card was read.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                rfidTime=simpleDateFormat.format(new Date(System.currentTimeMillis()));
            }
            rfidTimeTextView.setText(rfidTime);
        }

        if(isDivider){
            divider.setVisibility(VISIBLE);
        }else{
            divider.setVisibility(INVISIBLE);
        }
    }
}
