/*
 * List row that shows a sensor's icon and name, takes a typed value, and hands that text to a
 * delegate when the send button is tapped. The owner creates the cell, sets delegate and the
 * public position field, and then calls setSensorModel on each bind. The send callback passes the
 * cell itself to the delegate.
 */
package com.selvovia.iot_innovation_2.DataModule.ControlPage.View;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;

public class ControlPageDataSendListViewCell extends RelativeLayout {

    public ControlPageDataSendTableViewCellDelegate delegate;
    public int position;

    private ImageView sensorImageView;
    private TextView sensorTextView;
    private EditText sensorNumberEditText;
    private int sensorStyle;
    private View divider;

    public ControlPageDataSendListViewCell(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.control_page_data_send_list_view_cell, this);

        sensorImageView = findViewById(R.id.sensor_image_view);
        sensorTextView = findViewById(R.id.sensor_name_text_view);
        sensorNumberEditText = findViewById(R.id.sensor_number_edit_text);
        divider = findViewById(R.id.divider_view);

        Button sendButton = findViewById(R.id.sensor_send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no delegate set, taps are ignored; otherwise the raw text is sent as typed,
                // which can be an empty string.
                if (delegate != null) {
                    delegate.controlDataSend(ControlPageDataSendListViewCell.this, sensorNumberEditText.getText().toString());
                }
            }
        });
    }

    public void setSensorModel(SensorModel sensorModel, boolean isDivider) {
        int index = sensorModel.getSensorStyle();
        // The sensor style doubles as the index into the icon array, so it must lie within that
        // array's bounds.
        sensorImageView.setImageResource(DataModel.sensorsIconNamedArray[index]);
        sensorTextView.setText(sensorModel.getSensorName());

        // Speech and OLED styles get their own hint and a text keyboard, and OLED also capitalises
        // words. Other styles leave whatever hint and input type the field already has, including
        // those from an earlier bind of this reused cell.
        switch (sensorModel.getSensorStyle()) {
            case SensorModel.ENUM_SENSOR_SPEECH:
                sensorNumberEditText.setHint("0 ～ 20字");
                sensorNumberEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case SensorModel.ENUM_SENSOR_OLED:
                sensorNumberEditText.setHint("0 ～ 16字（数字或字母）");
                sensorNumberEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            default:
                break;
        }

        // Stored data is shown only when it parses to a positive integer. Null, empty, zero or
        // negative data clears the field, so "12" shows 12 while "0" shows only the hint.
        int number = 0;
        String sensorData = sensorModel.getSensorData();
        if (null != sensorData && sensorData.length() > 0) {
            number = Integer.parseInt(sensorData);
        }
        if (number > 0) {
            sensorNumberEditText.setText(sensorData);
        } else {
            sensorNumberEditText.setText(null);
        }

        sensorStyle = sensorModel.getSensorStyle();

        // INVISIBLE rather than GONE keeps the divider's space, so row height is the same with or
        // without it.
        if (isDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    //////////////////// ControlPageDataSendTableViewCellDelegate
    public static interface ControlPageDataSendTableViewCellDelegate {
        /**
         * Receives the cell whose send button was tapped and the edit field's current text.
         */
        void controlDataSend(ControlPageDataSendListViewCell tableViewCell, String data);
    }
}
