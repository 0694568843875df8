/*
 * A list row holding one button. setModel sets the button's colour and title from the cell model,
 * and a tap is forwarded to the delegate with this cell as the argument.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlCellModel;

public class VPEditControlButtonTableViewCell extends LinearLayout implements View.OnClickListener{
    /**
     * The row never sets this field itself; its owner reads and writes it.
     */
    public int position;
    public Button button;

    public interface VPEditControlButtonTableViewCellDelegate {
        void controlButtonTouchUpInside(VPEditControlButtonTableViewCell cell);
    }

    public VPEditControlButtonTableViewCellDelegate delegate;

    public VPEditControlButtonTableViewCell(final Context context) {
        super(context);



        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this LinearLayout, so the layout must contain a Button with id
        // R.id.button.
        inflater.inflate(R.layout.vp_edit_control_button_list_view_item, this);
        button = (Button) this.findViewById(R.id.button);
        button.setOnClickListener(this);


    }


    /**
     * color is the button's background colour.
     */
    public void setModel(VPEditControlCellModel model, int color) {
        this.button.setBackgroundColor(color);
        this.button.setText(model.title);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no delegate is set.
        if (delegate != null) {
            delegate.controlButtonTouchUpInside(this);
        }
    }

}
