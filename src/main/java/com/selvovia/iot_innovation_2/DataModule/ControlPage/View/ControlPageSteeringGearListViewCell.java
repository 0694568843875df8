/*
 * List row for a two-channel steering gear. It shows the icon, the name and two number fields, and
 * each field is held to 0 to 180 by its own watcher. On send it passes both fields' text as a list
 * to the delegate, and nothing is sent when both fields are empty.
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

import java.util.ArrayList;
import java.util.List;

public class ControlPageSteeringGearListViewCell extends RelativeLayout{

    public ControlPageSteeringGearListViewCellDelegate delegate;
    public int position;

    private ImageView sensorImageView;
    private TextView sensorTextView;
    private EditText[] editTextsArray;
    private View divider;

    public ControlPageSteeringGearListViewCell(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.control_page_steering_gear_list_view_cell, this);

        sensorImageView = findViewById(R.id.sensor_image_view);
        sensorTextView = findViewById(R.id.sensor_name_text_view);
        // Array order fixes list order: s1 is index 0 and s2 is index 1 in the values given to the
        // delegate.
        editTextsArray = new EditText[]{findViewById(R.id.sensor_s1_edit_text),
                findViewById(R.id.sensor_s2_edit_text)
        };
        for (EditText editText : editTextsArray) {
            // Each watcher holds its own field, so a clamp rewrites only the field whose text
            // changed.
            editText.addTextChangedListener(new OnTextWatcher(editText));
        }
        divider = findViewById(R.id.divider_view);

        Button sendButton = findViewById(R.id.sensor_send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    List<String> mList = new ArrayList<>();
                    boolean hasValue = false;
                    for (EditText editText : editTextsArray) {
                        String editStr = editText.getText().toString();
                        // An empty field keeps its place as "", so each position still matches its
                        // field; for example, only s2 = 90 gives ["", "90"].
                        mList.add(editStr);
                        if (editStr.length() > 0) {
                            hasValue = true;
                        }
                    }
                    // At least one field must have text; when both are empty the tap does nothing.
                    if (hasValue) {
                        delegate.controlSteeringGear(ControlPageSteeringGearListViewCell.this, mList);
                    }
                }
            }
        });
    }

    /**
     * Field contents are not reset here, so a reused cell keeps whatever was typed for its
     * previous row.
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

    //////////////////// ControlPageSteeringGearListViewCellDelegate
    public static interface ControlPageSteeringGearListViewCellDelegate {
        /**
         * Receives the cell and one string per field in s1, s2 order, with an empty string for a
         * blank field.
         */
        void controlSteeringGear(ControlPageSteeringGearListViewCell tableViewCell, List<String> values);
    }

    /**
     * Watcher tied to a single edit field so it can rewrite that field's text when the value goes
     * out of range.
     */
    private class OnTextWatcher implements TextWatcher {

        private EditText editText;

        private OnTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            // Empty text is left alone. A value above 180 is replaced by "180", which re-enters
            // this watcher once and then passes; for example, 200 becomes 180.
            if (string.length() > 0) {
                int value = Integer.parseInt(string);
                if (value < 0) {
                    editText.setText("0");
                }
                if (value > 180) {
                    editText.setText("180");
                }
            }
        }
    }
}
