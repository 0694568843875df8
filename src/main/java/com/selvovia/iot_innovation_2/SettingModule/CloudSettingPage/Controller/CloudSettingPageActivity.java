/*
 * Lets the user store the board's WIFI name and password and send them over Bluetooth through
 * DataModel. The user can also send a shut-WIFI command and turn data upload to MQTT on or off.
 * State lives in the shared DataModel: the page writes wifiState, isSendDataToMQTT and
 * cloudPhoneDataStyle and reads them back into its labels. A Timer started in onResume posts to a
 * main-thread Handler every second to redraw the WIFI state until onPause cancels it. A receiver
 * registered during onCreate for "GetMqtt", and unregistered in onDestroy, updates the cloud
 * state.
 */
package com.selvovia.iot_innovation_2.SettingModule.CloudSettingPage.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.noc2017.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 云端设置：开发板的WIFI名称与密码（保存并发送到开发板）、关闭WIFI、WIFI状态，
 * 以及数据上传到云端（MQTT）的开关与云端状态。
 */
public class CloudSettingPageActivity extends AppCompatActivity {

    private EditText ssidEditText;                  // WIFI名称
    private EditText passwordEditText;              // WIFI密码
    private TextView wifiStateTextView;             // WIFI状态
    private TextView cloudStateTextView;            // 云端状态
    private SwitchButton cloudSwitch;               // 数据上传开关

    private DataModel dataModel;
    private Timer refreshTimer;                     // 刷新WIFI状态的定时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_setting_page);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WIFI状态由开发板的34帧写入数据层，每秒刷新一次
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    @Override
    protected void onPause() {
        // Stops the ticks while the page is hidden; the next onResume starts a fresh timer.
        refreshTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initView, which runs once per onCreate.
        unregisterReceiver(broadcastReceiver);                                          // 取消注册广播接收器
        super.onDestroy();
    }

    private void initView() {

        GlobalTools.setStatusBarColor(this, R.color.colorTwo);

        dataModel = DataModel.sharedInstance();

        ssidEditText = (EditText) findViewById(R.id.cloud_wifi_ssid_edit_text);
        passwordEditText = (EditText) findViewById(R.id.cloud_wifi_password_edit_text);
        wifiStateTextView = (TextView) findViewById(R.id.cloud_wifi_state_text_view);
        cloudStateTextView = (TextView) findViewById(R.id.cloud_state_text_view);
        cloudSwitch = (SwitchButton) findViewById(R.id.cloud_upload_switch);

        // 读取保存的WIFI名称与密码
        SharedPreferences sp = getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE);
        ssidEditText.setText(sp.getString(GlobalValue.CLOUD_WIFI_SSID_KEY, ""));
        passwordEditText.setText(sp.getString(GlobalValue.CLOUD_WIFI_PASSWORD_KEY, ""));

        OnClick click = new OnClick();
        findViewById(R.id.cloud_back_button).setOnClickListener(click);
        findViewById(R.id.cloud_wifi_send_button).setOnClickListener(click);
        findViewById(R.id.cloud_wifi_shut_button).setOnClickListener(click);

        // Fills the switch and both labels from DataModel before the first timer tick or broadcast
        // arrives.
        refreshCloudSwitch();
        refreshWifiState();
        refreshCloudState();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GetMqtt");                                              // 云端传回的状态
        registerReceiver(broadcastReceiver, intentFilter);
    }

    // 刷新上传开关
    private void refreshCloudSwitch() {

        // Detaching the listener first keeps the programmatic setChecked from running OnChecked,
        // which would change DataModel or send a broadcast.
        cloudSwitch.setOnCheckedChangeListener(null);
        cloudSwitch.setChecked(dataModel.isSendDataToMQTT);
        cloudSwitch.setOnCheckedChangeListener(new OnChecked());
    }

    // 刷新WIFI状态
    private void refreshWifiState() {

        String[] titles = getResources().getStringArray(R.array.cloud_wifi_state_titles);
        int state = dataModel.wifiState;
        // A state outside the array falls back to the first title, so the titles array must not be
        // empty.
        wifiStateTextView.setText(state >= 0 && state < titles.length ? titles[state] : titles[0]);
    }

    // 刷新云端状态
    private void refreshCloudState() {

        String[] titles = getResources().getStringArray(R.array.cloud_data_state_titles);
        int state = dataModel.cloudPhoneDataStyle;
        cloudStateTextView.setText(state >= 0 && state < titles.length ? titles[state] : titles[0]);
    }

    // 保存WIFI名称与密码并发送到开发板
    private void sendWifi() {

        if (!dataModel.isBluetoothDevices) {
            GlobalMsgView.showMsg(this, "请先连接蓝牙！");
            return;
        }

        String ssid = ssidEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (ssid.length() == 0) {
            GlobalMsgView.showMsg(this, "请输入WIFI名称！");
            return;
        }

        SharedPreferences sp = getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE);
        // Saved before encoding and sending, so the typed values persist even if sending fails.
        // apply writes in the background.
        sp.edit().putString(GlobalValue.CLOUD_WIFI_SSID_KEY, ssid).putString(GlobalValue.CLOUD_WIFI_PASSWORD_KEY, password).apply();

        // 发给开发板的WIFI模块（端口0）：名称长度、名称、密码长度、密码（GB2312）
        try {
            byte[] ssidBytes = ssid.getBytes("GB2312");
            byte[] passwordBytes = password.getBytes("GB2312");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // write(int) keeps only the low 8 bits, so a length above 255 wraps (300 is written as
            // 44). In GB2312 each Chinese character takes 2 bytes.
            data.write(ssidBytes.length);
            data.write(ssidBytes);
            data.write(passwordBytes.length);
            data.write(passwordBytes);
            dataModel.sendData(data.toByteArray(), 0, SensorModel.ENUM_SENSOR_WIFI, DataModel.ENUM_SEND_DATA_WRITE_STRING_CONTROL);
        } catch (Exception e) {
            e.printStackTrace();
            // On an encoding error, the WIFI state and label stay as they were.
            return;
        }

        // Shows the sent state at once; the timer keeps redrawing whatever value wifiState later
        // holds.
        dataModel.wifiState = DataModel.ENUM_CSP_WIFI_STATE_SEND;
        refreshWifiState();
    }

    // 关闭开发板的WIFI
    private void shutWifi() {

        if (!dataModel.isBluetoothDevices) {
            GlobalMsgView.showMsg(this, "请先连接蓝牙！");
            return;
        }

        // The shut command is sent with no payload bytes.
        dataModel.sendData(null, DataModel.ENUM_SEND_DATA_WRITE_SHUT_WIFI);
    }

    // Handler
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message redraws the WIFI state, whatever its what value.
            refreshWifiState();
            super.handleMessage(msg);
        }
    };

    private class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.cloud_back_button:
                    finish();
                    break;

                case R.id.cloud_wifi_send_button:
                    sendWifi();
                    break;

                case R.id.cloud_wifi_shut_button:
                    shutWifi();
                    break;

                default:
                    break;
            }
        }
    }

    private class OnChecked implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {

                if (!dataModel.isBluetoothDevices) {
                    GlobalMsgView.showMsg(CloudSettingPageActivity.this, "请先连接蓝牙！");
                    // Resets the switch to the model value, which is still false; the listener
                    // swap inside refreshCloudSwitch keeps that reset from re-entering this
                    // method.
                    refreshCloudSwitch();
                    return;
                }

                dataModel.isSendDataToMQTT = true;
                dataModel.cloudPhoneDataStyle = DataModel.CLOUD_PHONE_DATA_STATE_SEND;
                // 未连接时由设置页连接MQTT服务器
                if (!dataModel.isClientConnect) {
                    // Only asks for a connection when DataModel says the MQTT client is not
                    // connected.
                    sendBroadcast(new Intent("startMqtt"));
                }
            } else {

                dataModel.isSendDataToMQTT = false;
                dataModel.cloudPhoneDataStyle = DataModel.CLOUD_PHONE_DATA_DEFAULT;
            }
            refreshCloudState();
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "GetMqtt":
                    // A missing extra gives the default state. The value is used as an index into
                    // the cloud titles, so out-of-range codes show the first title.
                    dataModel.cloudPhoneDataStyle = intent.getShortExtra("value", DataModel.CLOUD_PHONE_DATA_DEFAULT);
                    refreshCloudState();
                    break;

                default:
                    break;
            }
        }
    };
}
