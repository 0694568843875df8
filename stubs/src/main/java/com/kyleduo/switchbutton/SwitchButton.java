/*
 * Stand-in for com.kyleduo.switchbutton.SwitchButton (a switch view library no registry here serves): a
 * checkable on/off switch, the platform's Switch, which is all the settings tab and the control cells use
 * (setChecked, setOnCheckedChangeListener).
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Unlike the library's, this class has no setCheckedImmediately.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
