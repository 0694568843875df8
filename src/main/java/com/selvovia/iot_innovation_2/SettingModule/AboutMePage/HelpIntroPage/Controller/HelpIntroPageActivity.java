/*
 * Builds one help text from the string array of control type descriptions, each preceded by the
 * title VPTools gives for its type number. With the isControl extra set, only the entry whose
 * number equals the type parsed from controlType is kept.
 */
package com.selvovia.iot_innovation_2.SettingModule.AboutMePage.HelpIntroPage.Controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

/**
 * 帮助：列出所有控件类型的说明；从可视化编程的帮助模式打开时 (isControl, controlType) 只显示该类型
 */
public class HelpIntroPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_intro_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);

        findViewById(R.id.help_intro_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean isControl = getIntent().getBooleanExtra("isControl", false);
        // String concatenation turns a missing extra into the text "null" instead of a null
        // reference before it is parsed.
        int controlTypeStyle = VPTools.controlTypeStrToStyle("" + getIntent().getStringExtra("controlType"));

        // 说明按控件类型 1 ~ 11 排列
        String[] introArray = getResources().getStringArray(R.array.help_intro_control_types);
        StringBuilder intro = new StringBuilder();
        // Type numbers start at 1, so entry style - 1 of the array belongs to type style, and the
        // array length sets how many types exist.
        for (int style = 1; style <= introArray.length; style++) {
            if (!isControl || style == controlTypeStyle) {
                // A blank line separates entries, and none is added before the first.
                if (intro.length() > 0) intro.append("\n\n");
                intro.append(VPTools.controlTypeToTitle(style)).append("\n").append(introArray[style - 1]);
            }
        }
        ((TextView) findViewById(R.id.help_intro_text_view)).setText(intro.toString());
    }
}
