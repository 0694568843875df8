/*
 * Fills the about page from three sources: the app label and version name from the package
 * manager, the saved hardware version from shared preferences, and localized format strings. A
 * back button closes the page and a help button opens HelpIntroPageActivity.
 */
package com.selvovia.iot_innovation_2.SettingModule.AboutMePage.AboutMePage.Controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.SettingModule.AboutMePage.HelpIntroPage.Controller.HelpIntroPageActivity;

/**
 * 关于我们：软件名称和版本，已连接过的硬件版本，帮助入口
 */
public class AboutMePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);

        findViewById(R.id.about_me_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 软件版本
        String versionName = "";
        try {
            // Looking up its own package should succeed; if it throws, the version is shown as an
            // empty string.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView appVersionTextView = findViewById(R.id.about_me_app_version_text_view);
        // The format string receives the app label first and the version name second.
        appVersionTextView.setText(getString(R.string.about_me_app_version, getApplicationInfo().loadLabel(getPackageManager()), versionName));

        // 硬件版本 (连接主板时由设置页保存)
        String hardwareVersion = getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE).getString(GlobalValue.HARDWARE_VERSION_KEY, "");
        if (hardwareVersion.length() == 0) {
            hardwareVersion = getString(R.string.about_me_hardware_version_unknown);
        }
        TextView hardwareVersionTextView = findViewById(R.id.about_me_hardware_version_text_view);
        hardwareVersionTextView.setText(getString(R.string.about_me_hardware_version, hardwareVersion));

        // 帮助
        findViewById(R.id.about_me_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with no extras, so isControl is false there and every control type is
                // listed.
                startActivity(new Intent(AboutMePageActivity.this, HelpIntroPageActivity.class));
            }
        });
    }
}
