/*
 * Renders a group of controls into an off-screen ARGB bitmap the size of the given frame, then
 * shows that bitmap as the view's background. VPDrawTools draws onto the bitmap's canvas and
 * receives the frame's top-left as the origin offset.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.Canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectAdsorptionModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;

public class VPProjectControlsGroupView extends View {


    public VPProjectControlsGroupView(Context context) {
        super(context);
    }

    public void drawControlsGroup(VPProjectAdsorptionModel adsorptionModel, RectF frame) {

        Bitmap bitmap;
        // The (int) casts truncate fractional sizes, and Bitmap.createBitmap throws if either side
        // ends up zero or negative, so the frame must be at least 1x1.
        bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        VPDrawTools.drawControlsGroup(canvas, adsorptionModel, new PointF(frame.left, frame.top));

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            setBackground(new BitmapDrawable(null, bitmap));
        }
    }


}
