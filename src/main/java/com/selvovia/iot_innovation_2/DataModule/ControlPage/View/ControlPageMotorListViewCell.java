/*
 * List row for a motor: the user types a speed magnitude, toggles forward or backward, and taps
 * send to pass a signed number to the delegate. isForward is the shared state. setSensorModel
 * derives it from the sign of the stored data, the direction button flips it through setIsForward,
 * and the send handler reads it to negate the typed value. A text watcher keeps the typed value
 * within 0 to 254.
 */
package com.selvovia.iot_innovation_2.DataModule.ControlPage.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ControlPageMotorListViewCell extends RelativeLayout {

    public ControlPageMotorListViewCellDelegate delegate;
    public int position;

    private ImageView sensorImageView;
    private TextView sensorTextView;
    private EditText sensorNumberEditText;
    private TextView directionTextView;
    private Button directionButton;
    private ImageView directionImageView;
    private View divider;
    private boolean isForward; // true:前 false:后

    public ControlPageMotorListViewCell(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.control_page_motor_list_view_cell, this);

        sensorImageView = findViewById(R.id.sensor_image_view);
        sensorTextView = findViewById(R.id.sensor_name_text_view);
        sensorNumberEditText = findViewById(R.id.sensor_number_edit_text);
        directionTextView = findViewById(R.id.sensor_direction_text_view);
        directionButton = findViewById(R.id.sensor_direction_button);
        // Both buttons share the OnClick class, and the handler tells them apart by view id.
        directionButton.setOnClickListener(new OnClick());
        directionImageView = findViewById(R.id.sensor_direction_image_view);
        divider = findViewById(R.id.divider_view);

        Button sendButton = findViewById(R.id.sensor_send_button);
        sendButton.setOnClickListener(new OnClick());

        sensorNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                int value=0;
                if (string.length()>0){
                    value = Integer.parseInt(string);
                }
                // Writing the clamped text re-enters this watcher, which then finds the value in
                // range and stops; for example, typing 300 becomes 254.
                if (value<0){
                    sensorNumberEditText.setText("0");
                }
                if (value>254){
                    sensorNumberEditText.setText("254");
                }
            }
        });
    }

    public void setSensorModel(SensorModel sensorModel, boolean isDivider) {
        int index = sensorModel.getSensorStyle();
        sensorImageView.setImageResource(DataModel.sensorsIconNamedArray[index]);
        sensorTextView.setText(sensorModel.getSensorName());
        int number = 0;
        String sensorData = sensorModel.getSensorData();
        if (null != sensorData && sensorData.length() > 0) {
            number = Integer.parseInt(sensorData);
        }

        // The field shows only the magnitude, and the sign goes to the direction. For example, -80
        // shows 80 with backward selected, while 0 or missing data clears the field and counts as
        // forward.
        if (number != 0) {
            sensorNumberEditText.setText("" + Math.abs(number));
        } else {
            sensorNumberEditText.setText(null);
        }

        setIsForward(number >= 0);

        if (isDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the direction and updates the label and arrow image to match. It runs on bind and on
     * each tap of the direction button.
     */
    public void setIsForward(boolean isForward) {
        this.isForward = isForward;
        String direction;
        int directionResId;
        if (isForward) {
            direction = "向前";
            directionResId = R.mipmap.btn_data_outpu_forward;
        } else {
            direction = "向后";
            directionResId = R.mipmap.btn_data_outpu_backward;
        }
        directionTextView.setText(direction);
        directionImageView.setImageResource(directionResId);
    }

    //////////////////// ControlPageMotorListViewCellDelegate
    public static interface ControlPageMotorListViewCellDelegate {
        /**
         * Receives the cell and the signed value, where a negative number means backward.
         */
        void controlMotor(ControlPageMotorListViewCell tableViewCell, int number);
    }

    private class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sensor_send_button:
                    String numberStr = sensorNumberEditText.getText().toString();
                    // An empty field sends nothing; otherwise backward negates the value, so 120
                    // typed with backward selected sends -120.
                    if (delegate != null && numberStr.length() > 0) {
                        int number = Integer.parseInt(numberStr);
                        if (!isForward) {
                            number = -number;
                        }
                        delegate.controlMotor(ControlPageMotorListViewCell.this, number);
                    }
                    break;
                case R.id.sensor_direction_button:
                    setIsForward(!isForward);
                    break;
            }
        }
    }
}
