/*
 * A list row that shows the chosen option of a select cell on a coloured button. A tap passes this
 * cell to the delegate, if one is set.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlCellModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSelectModel;

public class VPEditControlSelectTableViewCell extends FrameLayout implements View.OnClickListener{

    /**
     * The row never writes this field; its owner sets it.
     */
    public int position;
    public Button button;

    public interface VPEditControlSelectTableViewCellDelegate {
        void controlSelectTouchUpInside(VPEditControlSelectTableViewCell cell);
    }

    public VPEditControlSelectTableViewCellDelegate delegate;



    public VPEditControlSelectTableViewCell(final Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vp_edit_control_select_list_view_item, this);

        button = (Button) this.findViewById(R.id.button);
        button.setOnClickListener(this);

    }

    public void setModel(VPEditControlCellModel model, int color) {
        this.button.setBackgroundColor(color);
        // selectIndex must be a valid index into selectsList. An out-of-range index or an empty
        // list makes get throw IndexOutOfBoundsException.
        VPEditControlSelectModel selectModel = model.selectsList.get(model.selectIndex);
        button.setText(selectModel.getName());
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no delegate is set.
        if (delegate != null) {
            delegate.controlSelectTouchUpInside(this);
        }
    }
}
