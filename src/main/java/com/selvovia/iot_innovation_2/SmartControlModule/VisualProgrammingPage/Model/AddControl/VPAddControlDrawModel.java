/*
 * Computes the row height and drawing offset for one control shown in the add-control list. The
 * cell shrinks for each connector on the top or bottom edge. The control is shifted right unless
 * one of its connectors faces left. initWithControl builds the model once, and the two getters
 * only read the stored results.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.AddControl;

import android.graphics.PointF;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;

public class VPAddControlDrawModel {
    private float cellHeight;
    private PointF controlOffset;

    public static VPAddControlDrawModel initWithControl (VPProjectControlModel control) {
        VPAddControlDrawModel model = new VPAddControlDrawModel();
        float xsTopAndBottomOffset = 25;
        float xpTopAndBottomOffset = 20;
        float topAndBottomSpacing = 5;

        // The cell starts at the control's frame height plus 5 above and 5 below, so a frame 60
        // high gives 70 before any connector adjustments.
        float cellHeight = control.viewFrame.height()+2*topAndBottomSpacing;
        PointF controlOffset = new PointF(0,topAndBottomSpacing);

        boolean isLeft = false;
        for (VPProjectXPXSModel xpxsModel: control.xpxssList) {
            switch (xpxsModel.getDirectionStyle()) {
                // A bottom connector removes its offset from the cell height, 20 for an XP
                // connector and 25 for any other type, and leaves the vertical offset alone.
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_BOTTOM:
                    float topHeight;
                    if (xpxsModel.getTypeStyle() == VPProjectXPXSModel.ENUM_VPP_XP) {
                        topHeight = xpTopAndBottomOffset;
                    }else {
                        topHeight = xsTopAndBottomOffset;
                    }
                    cellHeight = cellHeight - topHeight;
                    break;
                // A top connector shrinks the cell by the same amount and also moves the control
                // up. For example, height 60 with one top XS connector gives cell 70 - 25 = 45 and
                // offset y 5 - 25 = -20.
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_TOP:
                    float bottomHeight;
                    if (xpxsModel.getTypeStyle() == VPProjectXPXSModel.ENUM_VPP_XP) {
                        bottomHeight = xpTopAndBottomOffset;
                    }else {
                        bottomHeight = xsTopAndBottomOffset;
                    }
                    cellHeight = cellHeight - bottomHeight;
                    controlOffset.y = controlOffset.y - bottomHeight;
                    break;
                case VPProjectXPXSModel.ENUM_VPP_XPXS_DIRECTION_LEFT:
                    isLeft = true;
                    break;
            }
        }
        // If no connector in the list has the left direction, the control is pushed right by 27. A
        // single left connector is enough to cancel the shift.
        if (isLeft == false) {
            controlOffset.x += 27;
        }
        model.cellHeight = cellHeight;
        model.controlOffset = controlOffset;

        return model;
    }

    public float getCellHeight() {
        return cellHeight;
    }
    public PointF getControlOffset() {
        return controlOffset;
    }
}
