/*
 * Shows a static rules page whose only behaviour is tinting the status bar and closing when its
 * back button is tapped.
 */
package com.selvovia.iot_innovation_2.SettingModule.RulesOfGamePage.Controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

/**
 * 游戏规则：标题和正文来自字符串资源
 */
public class RulesOfGamePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules_of_game_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);

        // finish returns to whichever screen started this page.
        findViewById(R.id.rules_of_game_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
