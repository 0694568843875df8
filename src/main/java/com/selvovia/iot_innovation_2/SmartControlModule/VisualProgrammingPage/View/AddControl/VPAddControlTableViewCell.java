/*
 * Row view for the add-control list. It inflates its layout once, and drawControlModel draws a
 * control template into a bitmap the size of the row and sets that bitmap as the view's
 * background.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.AddControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.AddControl.VPAddControlDrawModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;

/**
 * UITableViewCell：Add Control 弹出的列表的Cell
 */

public class VPAddControlTableViewCell extends LinearLayout {
    public VPAddControlTableViewCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vp_add_control_list_view_item, this);
    }

    public void drawControlModel(VPProjectControlModel controlModel, VPAddControlDrawModel drawModel, int width, boolean isSelect) {
        // The bitmap width comes from the list and its height from the draw model; both must be
        // positive, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, (int)drawModel.getCellHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // isSelect is set only for this draw and cleared afterwards, so the shared template model
        // never stays marked as selected.
        controlModel.isSelect = isSelect;
        VPDrawTools.drawControl(canvas, controlModel, drawModel.getControlOffset(), null, false, false, 0);
        controlModel.isSelect = false;
        // setBackground exists only from API 16 on, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            this.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            this.setBackground(new BitmapDrawable(null, bitmap));
        }
    }
}
