/*
 * List row for an on/off sensor. It shows the sensor's icon and name and a switch whose checked
 * state comes from the sensor data. Every change to the switch is forwarded to the delegate along
 * with the cell.
 */
package com.selvovia.iot_innovation_2.DataModule.ControlPage.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;

public class ControlPageListViewCell extends RelativeLayout{

    public ControlPageListViewCellDelegate delegate;
    public int position;

    private ImageView sensorImageView;
    private TextView sensorTextView;
    private SwitchButton sensorNumberSwitch;
    private View divider;

    public ControlPageListViewCell(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.control_page_list_view_cell, this);

        sensorImageView = findViewById(R.id.sensor_image_view);
        sensorTextView = findViewById(R.id.sensor_name_text_view);
        sensorNumberSwitch = findViewById(R.id.sensor_number_switch);
        // The listener fires on changes to the checked state. This includes the setChecked calls
        // in setSensorModel whenever they flip the state, so binding a cell that already has a
        // delegate can report the bound state back to it.
        sensorNumberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (delegate != null) {
                    delegate.controlChangeSwitch(ControlPageListViewCell.this, isChecked);
                }
            }
        });
        divider = findViewById(R.id.divider_view);
    }

    public void setSensorModel(SensorModel sensorModel, boolean isDivider) {
        int index = sensorModel.getSensorStyle();
        sensorImageView.setImageResource(DataModel.sensorsIconNamedArray[index]);
        // A null name leaves the earlier text in place, which on a reused cell is the previous
        // sensor's name.
        if (sensorModel.getSensorName() != null) {
            sensorTextView.setText(sensorModel.getSensorName());
        }

        // Data above zero checks the switch, and null, empty, zero or negative data unchecks it;
        // for example, "1" is on and "0" is off.
        int isOpen = 0;
        String SensorDataStr = sensorModel.getSensorData();
        if (SensorDataStr != null && SensorDataStr.length() > 0) {
            isOpen = Integer.parseInt(SensorDataStr);
        }

        if (isOpen > 0) {
            sensorNumberSwitch.setChecked(true);
        } else {
            sensorNumberSwitch.setChecked(false);
        }

        if (isDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    //////////////////// ControlPageListViewCellDelegate
    public static interface ControlPageListViewCellDelegate {
        /**
         * Receives the cell and the switch's new checked state.
         */
        void controlChangeSwitch(ControlPageListViewCell tableViewCell, boolean onOrOff);
    }
}
