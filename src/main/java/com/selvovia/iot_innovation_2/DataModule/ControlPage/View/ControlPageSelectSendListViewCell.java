/*
 * List row for a sensor whose value is picked rather than typed. It shows the icon, the name and a
 * button labelled with the current choice. Tapping the button passes the cell to the delegate, and
 * the owner sets the label through setSelectName.
 */
package com.selvovia.iot_innovation_2.DataModule.ControlPage.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;

public class ControlPageSelectSendListViewCell extends RelativeLayout {

    public ControlPageSelectSendTableViewCellDelegate delegate;
    public int position;

    private ImageView sensorImageView;
    private TextView sensorTextView;
    private Button sensorSelectButton;
    private View divider;

    public ControlPageSelectSendListViewCell(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.control_page_select_send_list_view_cell, this);

        sensorImageView = findViewById(R.id.sensor_image_view);
        sensorTextView = findViewById(R.id.sensor_name_text_view);
        sensorSelectButton = findViewById(R.id.sensor_select_button);
        divider = findViewById(R.id.divider_view);

        sensorSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback carries no value, so the delegate works from the cell itself, for
                // example its position field.
                if (delegate != null) {
                    delegate.controlSelectSend(ControlPageSelectSendListViewCell.this);
                }
            }
        });
    }

    /**
     * This does not touch the button label. The owner must call setSelectName on each bind, or a
     * reused cell keeps its old label.
     */
    public void setSensorModel(SensorModel sensorModel, boolean isDivider) {
        int index = sensorModel.getSensorStyle();
        sensorImageView.setImageResource(DataModel.sensorsIconNamedArray[index]);
        sensorTextView.setText(sensorModel.getSensorName());

        if (isDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectName(String selectName) {
        // A null or empty name shows a fixed placeholder label instead of a blank button.
        if (null == selectName || selectName.length() == 0) {
            selectName = "无";
        }
        sensorSelectButton.setText(selectName);
    }

    //////////////////// ControlPageSelectSendTableViewCellDelegate
    public static interface ControlPageSelectSendTableViewCellDelegate {
        void controlSelectSend(ControlPageSelectSendListViewCell tableViewCell);
    }
}
