/*
 * Builds a connection line from two connector taps. pointAndControlToXpxsModel finds the connector
 * under a touch point. isConnectionLine records the first endpoint and completes the line when a
 * connector on a different control is tapped. The isSelect flags on the chosen connectors are kept
 * in step with the stored endpoints. cleanSelect and clean reset the flags and, in clean's case,
 * the endpoints too.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.PointF;
import android.graphics.RectF;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

public class VPProjectConnectionLineModel {
    public VPProjectControlModel oneControlModel;
    public VPProjectXPXSModel oneXpxsModel;
    public VPProjectControlModel twoControlModel;
    public VPProjectXPXSModel twoXpxsModel;

    /**
     * The tapped connector is marked selected before anything else. A first tap only stores
     * endpoint one and returns false. A tap on a different control (by cId) sets endpoint two,
     * deselects any earlier second connector and returns true. Tapping the same connector id on
     * the same control clears everything, including that flag. A different connector on the same
     * control replaces endpoint one. For example, A.x1 then B.x2 returns false, then true.
     */
    public boolean isConnectionLine (VPProjectControlModel controlModel, VPProjectXPXSModel xpxsModel) {
        boolean isLine = false;
        xpxsModel.isSelect = true;
        if (this.oneControlModel != null) {
            if (this.oneControlModel.getCId() != controlModel.getCId()) {
                twoControlModel = controlModel;
                if (twoXpxsModel != null) {
                    twoXpxsModel.isSelect = false;
                }
                twoXpxsModel = xpxsModel;
                isLine = true;
            }else {
                if (this.oneXpxsModel.getXId() == xpxsModel.getXId()) {
                    clean();//只选择了一个部件
                }else {
                    if (this.oneXpxsModel != null) {
                        this.oneXpxsModel.isSelect = false;
                    }
                    oneXpxsModel = xpxsModel;
                }
            }
        }else {
            this.oneControlModel = controlModel;
            this.oneXpxsModel = xpxsModel;
        }
        return  isLine;
    }

    /**
     * The touch point is in canvas coordinates, so each connector frame is offset by the control's
     * frame origin plus its view-frame origin. Only selectable connectors that are free or already
     * line-connected are tested. The first hit in list order is returned, or null when there is no
     * control or no hit.
     */
    public static VPProjectXPXSModel pointAndControlToXpxsModel (PointF relativePoint, VPProjectControlModel controlModel) {
        VPProjectXPXSModel vpProjectXPXSModel = null;
        if (controlModel != null) {
            float viewX = controlModel.viewFrame.left + controlModel.getFrame().left;
            float viewY = controlModel.viewFrame.top + controlModel.getFrame().top;
            for (VPProjectXPXSModel xpxsModel : controlModel.xpxssList) {
                if (xpxsModel.getIsCanSelect()) {
                    if (xpxsModel.connectStyle == VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO || xpxsModel.connectStyle == VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_LINE) {
                        RectF xpxsFrame =new RectF(xpxsModel.frame);
                        xpxsFrame.offset(viewX,viewY);
                        if (VPTools.RectContainsPoint(xpxsFrame,relativePoint)) {
                            vpProjectXPXSModel = xpxsModel;
                            break;
                        }
                    }
                }
            }
        }
        return vpProjectXPXSModel;
    }

    /**
     * Clears only the selection flags and keeps the stored endpoints; clean also drops the
     * endpoints.
     */
    public void cleanSelect () {
        if (this.oneXpxsModel != null) {
            this.oneXpxsModel.isSelect = false;
        }
        if (this.twoXpxsModel != null) {
            this.twoXpxsModel.isSelect = false;
        }
    }

    public void clean () {
        cleanSelect();
        oneControlModel = null;
        oneXpxsModel = null;
        twoControlModel = null;
        twoXpxsModel = null;
    }
}
