/*
 * A list row holding an EditText whose colour, hint, text and keyboard type come from a cell
 * model. setModel maps the model's style constant to an input type: whole numbers, decimal numbers
 * or free text. Other styles keep the current input type.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlCellModel;

public class VPEditControlInputTableViewCell extends LinearLayout {

    public EditText editText;
    public VPEditControlInputTableViewCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vp_edit_control_input_list_view_item, this);
        editText = (EditText) this.findViewById(R.id.edit_text);

    }

    public void setModel(VPEditControlCellModel model, int color) {

        this.editText.setBackgroundColor(color);
        this.editText.setHint(model.getPlaceholder());
        // The model's title is shown as the field's text, and the placeholder is the hint.
        this.editText.setText(model.title);

        switch (model.getStyle()) {

            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT:
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_CHANGE:
                // TYPE_CLASS_NUMBER without flags accepts digits only, with no sign or decimal
                // point.
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG:
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT:
                // setRawInputType changes the keyboard without installing the number key listener
                // that setInputType would. The decimal flag asks for a keyboard with a decimal
                // point.
                this.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING:
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII:
                // Text, as style 9 takes a string or ASCII characters.
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // Unlisted styles keep whatever input type the field already has.
            default:
                break;
        }

    }


}
