/*
 * Moves a view inside its parent by rewriting the left and top margins of its layout params. The
 * parent must use MarginLayoutParams, otherwise the cast throws ClassCastException.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalService;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件位置
 */
public class WidgetController {

    // 把控件放到父布局中的 (x, y)（左、上边距），宽高不变
    public static void setLayout(View view, int x, int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }
}
