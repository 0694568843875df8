/*
 * Runs the settings screen: it opens sub-pages from list taps, drives the Bluetooth link to the
 * device, and bridges device packets to and from an MQTT broker. GATT notifications are buffered
 * in devicesBytes until a frame tail arrives. Each frame then goes to bluetoothData, which
 * switches on its command byte to update the shared DataModel singleton or send replies. MQTT
 * payloads are decrypted and passed to messageData, which either broadcasts a status or forwards
 * the bytes to the device. initView must run before anything else, since it sets dataModel and the
 * views; a Timer saves curve data in the background, and UI work is posted to uiHandler.
 */
package com.selvovia.iot_innovation_2.SettingModule.SettingPage.Controller;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.Libary.KKTools.KKBluetoothTools;
import com.selvovia.iot_innovation_2.SettingModule.AboutMePage.AboutMePage.Controller.AboutMePageActivity;
import com.selvovia.iot_innovation_2.SettingModule.CloudSettingPage.Controller.CloudSettingPageActivity;
import com.selvovia.iot_innovation_2.SettingModule.DevicesPage.Controller.DevicesPageActivity;
import com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomeSettingPage.Controller.HomeSettingPageActivity;
import com.selvovia.iot_innovation_2.SettingModule.QrCodePage.QrCodePage.Controller.QrCodePageActivity;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Controller.RfidCardSettingPageActivity;
import com.selvovia.iot_innovation_2.SettingModule.RulesOfGamePage.Controller.RulesOfGamePageActivity;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Every device, broker and flag state lives in DataModel rather than in this fragment, so other
 * screens see the same connection.
 */
public class SettingPageFragment extends android.support.v4.app.Fragment {

    private TextView openCloseVpTextView;           // 可视化开关的按钮
    private SwitchButton bluetoothSwitch;           // 蓝牙连接开关

    private Timer saveCurveDataTimer;               // 保存实时曲线的数据到内存中定时器

    private DataModel dataModel;                    // 数据层
    /**
     * Concatenation of notification chunks not yet closed by a frame tail; a new frame head
     * empties it first.
     */
    private byte[] devicesBytes = new byte[0];      // 从蓝牙中读取的数据缓存

    /**
     * Stays null until initView runs, so onStart also uses it as a flag that setup has been done.
     */
    private List<View> items = null;                                // item可点击
    /**
     * Counts timer ticks, starting at zero; saveCurveData saves hour data whenever this count is a
     * multiple of hoursSecondsCount, which includes the very first tick.
     */
    private int secondsIndex = 0;					                // 用于保存数据计时

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting_page, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the screen; the null check keeps the receiver from being
        // registered twice and stops a second timer from being created.
        if (null == items) {
            initView();

            saveCurveData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the switch each time the fragment is shown again, because the connection may
        // have changed while it was hidden.
        if (!isHidden()) {

            refreshBluetoothSwitch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers returning from DevicesPageActivity or any other page, where isBluetoothDevices
        // may have changed.
        refreshBluetoothSwitch();
    }

    @Override
    public void onDestroy() {

        // Undoes the receiver registration from initView and the timer from saveCurveData, so both
        // must have run before the fragment is destroyed.
        getActivity().unregisterReceiver(broadcastReceiver);                            // 取消注册广播接收器
        saveCurveDataTimer.cancel();                                                    // 停止保存曲线数据
        // The client exists only after a "startMqtt" broadcast, so it is null whenever MQTT was
        // never started.
        if (null != dataModel.client) dataModel.client.unregisterResources();

        super.onDestroy();
    }

    // 初始化项目
    private void initView() {

        int[] itemsId = {
                R.id.setting_qr_code_button,
                R.id.setting_page_list_view_item_0,
                R.id.setting_page_list_view_item_1,
                R.id.setting_page_list_view_item_2,
                R.id.setting_page_list_view_item_3,
                R.id.setting_page_list_view_item_4,
                R.id.setting_page_list_view_item_5,
        };

        items = new ArrayList<>();
        OnClick click = new OnClick();
        for (int i = 0; i < itemsId.length; i++) {

            // Views are looked up through the activity, which finds them because the inflated
            // fragment layout is already in the activity's hierarchy by onStart.
            View item = getActivity().findViewById(itemsId[i]);
            item.setOnClickListener(click);
            items.add(item);
        }

        openCloseVpTextView = (TextView) getActivity().findViewById(R.id.open_close_vp_text_view);

        bluetoothSwitch = (SwitchButton) getActivity().findViewById(R.id.setting_bluetooth_switch);
        // OnChecked reacts to user toggles; refreshBluetoothSwitch detaches it while it changes
        // the state from code.
        bluetoothSwitch.setOnCheckedChangeListener(new SettingPageFragment.OnChecked());

        // The same DataModel instance is used by the GATT callback, the timer thread and the MQTT
        // callbacks.
        dataModel = DataModel.sharedInstance();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("settingRefreshVP");                                      // 设置页面刷新是否存在可视化编程
        intentFilter.addAction("startMqtt");

        // broadcastReceiver handles both actions; onDestroy unregisters it.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Entry 0 of the curve refresh list gives the tick period in seconds, and entry 1 divided by
     * it gives the number of ticks between hour saves. For example, values 5 and 60 make ticks
     * every 5 s and hour saves on ticks 0, 12, 24 and so on. Entry 0 must be non-zero and entry 1
     * at least as large, so that neither the division here nor the modulo in the task divides by
     * zero.
     */
    private void saveCurveData() {

        // 更新实时曲线数据
        int seconds = GlobalTools.objectToInt(dataModel.getCurveRefreshDicsList().get(0).get("refresh"));
        int hoursSecondsCount = GlobalTools.objectToInt(dataModel.getCurveRefreshDicsList().get(1).get("refresh")) / seconds;

        saveCurveDataTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer thread; the curve list is built lazily, only once a device is
                // connected.
                if(null == dataModel.getCurveNumbersList() && dataModel.isBluetoothDevices) {
                    dataModel.initCurveNumbersList();
                }
                // 保存分钟数据
                dataModel.saveMinuteCurveData();

                // 保存小时数据
                if (secondsIndex++ % hoursSecondsCount == 0) {
                    dataModel.saveHourCurveData();
                }
            }
        };
        // A zero delay makes the first save happen at once; the period is converted to
        // milliseconds.
        saveCurveDataTimer.schedule(timerTask, 0, seconds * 1000);
    }

    /**
     * Runs on a "startMqtt" broadcast. It creates the client if needed, installs the message
     * callback and connects; on success it subscribes to the device's /0 topic and sets
     * isClientConnect, which sendDataToMQTT checks before publishing. The peripheral must already
     * be set, because its name goes into both the client id and the topics; any exception here is
     * only logged.
     */
    private void getMqttData() {

        try {

            final String nocPeripheralName = dataModel.nocPeripheral.getName();
            if (null == dataModel.client) {
                String clientId = "NOC-" + nocPeripheralName;
                // The client is kept in DataModel and reused, so a later "startMqtt" reconnects
                // the same client with a new callback.
                dataModel.client = new MqttAndroidClient(getActivity(), GlobalValue.AppHTTPServerBaseURL(), clientId);                // 初始化
            }

            MqttConnectOptions options = new MqttConnectOptions();                          // 配置Mqtt
            // Timeout in seconds.
            options.setConnectionTimeout(10);
            options.setUserName("YOUR_MQTT_USERNAME");
            options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());

            // 多线程回调接口
            dataModel.client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {

                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // 收到数据
                    dataModel.calculateAesAndIv();
                    // Key and IV are recalculated before each message; the decrypted bytes are
                    // handled on the MQTT callback thread, not the UI thread.
                    messageData(GlobalTools.decrypt(message.getPayload(), dataModel.aes, dataModel.iv));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });

            // 连接监听器
            dataModel.client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {

                    try {

                        // The phone subscribes on "/0" and publishes on "/1" (see sendDataToMQTT),
                        // both under the peripheral name.
                        String topic = "NOC/2017/" + nocPeripheralName + "/0";
                        // QoS 1, so messages on the device topic are delivered at least once.
                        dataModel.client.subscribe(topic, 1);
                        dataModel.isClientConnect = true;
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    dataModel.isClientConnect = false;
                    // getActivity() may be null here if the fragment was detached before the
                    // connection attempt failed.
                    GlobalMsgView.showMsg(getActivity(), "服务器连接错误！");
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Encrypts one device packet and publishes it. Until one publish succeeds, the stored
     * configData is sent in place of the given packet. For example, the first sensor frame after
     * connecting publishes configData and sets isSendConfigToMQTT; the next sensor frame is
     * published itself. Nothing is sent unless the client exists and is connected, or when the
     * chosen bytes are null or empty.
     */
    private void sendDataToMQTT(byte[] data) {

        dataModel.calculateAesAndIv();
        String nocPeripheralName = dataModel.nocPeripheral.getName();    // 获取蓝牙名字
        if(null != dataModel.client && dataModel.isClientConnect) {

            if(!dataModel.isSendConfigToMQTT) {
                data = dataModel.configData;                            // 更新configData
            }

            if(null != data && data.length > 0) {

                try {

                    // If the result is empty, nothing is published and isSendConfigToMQTT stays
                    // false, so the config is tried again with the next packet.
                    byte[] aesData = GlobalTools.decrypt(data, dataModel.aes, dataModel.iv);     // AES/CTR：加密与解密相同
                    if(aesData.length > 0) {

                        String topic = "NOC/2017/" + nocPeripheralName + "/1";
                        // QoS 0 and not retained, so a reading published while the broker link is
                        // down is simply lost.
                        dataModel.client.publish(topic, aesData, 0,false);
                        if(!dataModel.isSendConfigToMQTT) {
                            dataModel.isSendConfigToMQTT = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 刷新可视化编程按钮
    private void refreshOpenCloseVpButton() {

        String title = "";
        // The label names the action a tap will perform, which is the opposite of the current
        // state.
        if (dataModel.getIsValidationVP()) {
            title = "关闭可视化编程";
        } else {
            title = "打开可视化编程";
        }
        openCloseVpTextView.setText(title);
    }

    // 刷新蓝牙开关状态
    private void refreshBluetoothSwitch() {

        // 移除开关状态监听回调
        bluetoothSwitch.setOnCheckedChangeListener(null);

        // 修改开关状态
        bluetoothSwitch.setChecked(dataModel.isBluetoothDevices);

        // 重新添加监听回调
        bluetoothSwitch.setOnCheckedChangeListener(new OnChecked());
    }

    // 蓝牙传过来的数据处理
    private void bluetoothData(final byte[] data) {
        // Frames carry their command byte at index 2, so anything shorter than three bytes is
        // dropped.
        if(null == data || data.length < 3) {
            return;
        }

        // Each frame gets its own thread, so the 100 ms sleeps and the parsing stay off the GATT
        // callback thread; frames that arrive close together can therefore be handled at the same
        // time.
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isHideView = false;
                switch (data[2]) {

                    // A sensor frame received before the sensor list is known first asks the
                    // device for its configuration, then parses the frame anyway.
                    case 16://所有传感器
                        if(null == dataModel.allSensorsModelList || dataModel.allSensorsModelList.size() == 0) {
                            dataModel.sendData(null, DataModel.ENUM_SEND_DATA_GET_CONFIG);
                        }

                        // 数据解析
                        dataModel.devicesState = DataModel.ENUM_DEVICES_READ_DATA;
                        dataModel.parsingDataFromData(data);

                        // 发送数据到MQTT
                        if (dataModel.isSendDataToMQTT) {
                            sendDataToMQTT(Arrays.copyOf(data, data.length));
                        }

                        break;

                    case 19://所有配置
                        if (data.length < 6) {
                            break;
                        }
                        // 配置文件对比
                        dataModel.devicesState = DataModel.ENUM_DEVICES_GET_CONFIG;
                        byte[] bConfigData = VPService.sharedInstance().generateConfig();                   // 生成Config
                        // Drops a three-byte header and a three-byte tail. For example, a 10-byte
                        // frame yields bytes 3..6, four bytes; the length check above keeps the
                        // range valid, and a 6-byte frame yields an empty array.
                        byte[] configData = Arrays.copyOfRange(data, 3, data.length - 3);  // 过滤取值，只取有效位
                        if(null != bConfigData && bConfigData.length > 0) {
                            // 比对
                            dataModel.setIsValidationConfig(getActivity(), Arrays.equals(bConfigData, configData));
                            if(dataModel.getIsValidationConfig()) {

                                // 发送Handler消息
                                Message msg = new Message();
                                msg.what = 1;
                                uiHandler.sendMessage(msg);
                                isHideView = true;
                            }
                        }

                        // 保存
                        dataModel.configData = data;
                        // Once the config is in, the device is asked for live readings, which
                        // return as command 16.
                        dataModel.sendData(null, DataModel.ENUM_SEND_DATA_READ_DATA);
                        // 读取配置数据
                        dataModel.parsingConfigDataFromData(data);
                        break;

                    case 21://所有硬件版本
                        if (data.length < 6) {
                            break;
                        }
                        // The handshake chain is version (21), then config (19), then readings
                        // (16); each reply requests the next step.
                        dataModel.devicesState = DataModel.ENUM_DEVICES_NO;
                        byte[] versionData = Arrays.copyOfRange(data, 3, data.length - 3);
                        // 保存硬件版本到本地
                        String version = null;
                        try {
                            // The version bytes are decoded as GB2312; if decoding fails, version
                            // stays null and nothing is saved.
                            version = new String(versionData, "GB2312");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != version && version.length() > 0) {
                            SharedPreferences sp = getActivity().getSharedPreferences("noc_sp", Context.MODE_PRIVATE);
                            sp.edit().putString("HardwareVersionKey", version).apply();
                        }
                        // Config is requested whether or not the version was stored.
                        dataModel.sendData(null, DataModel.ENUM_SEND_DATA_GET_CONFIG);
                        break;

                    case 22://可视化编程同步
                        dataModel.devicesState = DataModel.ENUM_DEVICES_READ_DATA;

                        // 发送完成msg
                        Message msg = new Message();
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                        isHideView = true;
                        // Marks visual programming as active as soon as the device acknowledges
                        // the sync.
                        dataModel.setIsValidationVP(getActivity(), true);
                        break;

                    case 34://WifiStatus
                        if (data.length < 4) {
                            break;
                        }
                        // Byte 3 holds the Wi-Fi state; shorter frames leave the old value in
                        // place.
                        dataModel.wifiState = data[3];
                        break;

                    // Commands 49, 51, 65 and 67 each answer the device after a 100 ms pause: 49
                    // and 65 send a follow-up request, while 51 and 67 send the generated config
                    // or the compiled script.
                    case 49:
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataModel.sendData(null, DataModel.ENUM_SEND_DATA_REQUEST_2_CONFIG);
                        break;

                    case 51:
                        byte[] vpConfigData = VPService.sharedInstance().generateConfig();                  // 生成Config
                        if(null != vpConfigData && vpConfigData.length > 0) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dataModel.sendData(vpConfigData, DataModel.ENUM_SEND_DATA_WRITE_CONFIG);
                        }
                        break;

                    case 65:
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataModel.sendData(null, DataModel.ENUM_SEND_DATA_REQUEST_2_SCRIPT);
                        break;

                    case 67:
                        byte[] configByte = VPService.sharedInstance().compileProgram();                // 编译程序
                        // Scripts over 1024 bytes are not sent, and message 3 tells the user to
                        // shorten the program; an empty script sends nothing.
                        if(configByte.length > 1024) {
                            uiHandler.sendEmptyMessage(3);                                              // 数据太大
                        } else if(configByte.length > 0) {

                            // 发送编译后的程序
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dataModel.sendData(configByte, DataModel.ENUM_SEND_DATA_WRITE_SCRIPT);
                        }

                        break;

                    default:
                        break;
                }

                // Set only for a matching config (19) or a finished sync (22); it closes the
                // progress dialog shown by the visual programming page.
                if (isHideView) {

                    getActivity().sendBroadcast(new Intent("vpHideProgressDialog"));
                }
            }
        }).start();
    }

    // MQTT传过来的数据处理
    private void messageData(byte[] data) {

        // Codes 0, 16, 17 and 18 become a "GetMqtt" broadcast carrying a status value; any other
        // code is raw device data and is forwarded over Bluetooth unchanged.
        if (null == data || data.length < 3) {
            return;
        }

        Intent intent = null;
        switch (data[2]) {

            case 0:
                intent = new Intent("GetMqtt");
                intent.putExtra("value", DataModel.CLOUD_PHONE_DATA_DEFAULT);
                break;

            case 16:
                intent = new Intent("GetMqtt");
                intent.putExtra("value", DataModel.CLOUD_PHONE_DATA_ERROR);
                break;

            case 17:
                intent = new Intent("GetMqtt");
                intent.putExtra("value", DataModel.CLOUD_PHONE_DATA_SETTING_SUCCESS);
                break;

            case 18:
                intent = new Intent("GetMqtt");
                intent.putExtra("value", DataModel.CLOUD_PHONE_DATA_SUCCESS);
                break;

            default:
                // 发送到蓝牙
                KKBluetoothTools.sendData(data, dataModel.nocBluetoothGatt, dataModel.nocCharacteristic);
                break;
        }

        if(null != intent) {
            getActivity().sendBroadcast(intent);
        }
    }

    // Handler
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    refreshBluetoothSwitch();
                    break;

                case 1:
                    GlobalMsgView.showMsg(getActivity(), "配置成功！");
                    break;

                case 2:
                    GlobalMsgView.showMsg(getActivity(), "可视化编程发送成功！");
                    break;

                case 3:
                    GlobalMsgView.showMsg(getActivity(), "数据太大，请精简程序！");
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.setting_qr_code_button:
                    pushQrCodePage();
                    break;

                case R.id.setting_page_list_view_item_0://home setting
                    pushHomeSettingsPage();
                    break;

                case R.id.setting_page_list_view_item_1://cloud
                    pushCloudPage();
                    break;

                case R.id.setting_page_list_view_item_2://RFID Setting
                    pushRfidCardSettingPage();
                    break;

                case R.id.setting_page_list_view_item_3://Game Rule
                    pushRulesOfGamePage();
                    break;

                case R.id.setting_page_list_view_item_4://about me
                    pushAboutMePage();
                    break;

                case R.id.setting_page_list_view_item_5:

                    // The toggle needs a live device because the command goes over Bluetooth.
                    if(!dataModel.isBluetoothDevices) {
                        GlobalMsgView.showMsg(getActivity(), "请先连接蓝牙！");
                        break;
                    } else {

                        // 根据当前可视化编程状态发送切换命令
                        if(dataModel.getIsValidationVP()) {
                            dataModel.sendData(null, DataModel.ENUM_SEND_DATA_CLOSE_VP);
                        } else {
                            dataModel.sendData(null, DataModel.ENUM_SEND_DATA_OPEN_VP);
                        }
                        // 修改存储值
                        dataModel.setIsValidationVP(getActivity(), !dataModel.getIsValidationVP());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class OnChecked implements CompoundButton.OnCheckedChangeListener {
        @Override
        public
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {

                // 请求
                boolean isPush = true;
                // On API 23 and above, Bluetooth scanning needs coarse location; the request uses
                // code 10.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
                    // While the permission is pending, the switch is set back to its real state,
                    // so the user has to toggle again after granting.
                    isPush = false;
                }
                if (isPush) {

                    // The devices page opens after a 240 ms delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pushDevicesPage();
                        }
                    }, 240);
                } else {
                    refreshBluetoothSwitch();
                }

            } else {

                // Closing the GATT and clearing the peripheral, characteristic and GATT references
                // makes later sends and MQTT topic building see no device.
                if (null != dataModel.nocBluetoothGatt) {
                    dataModel.nocBluetoothGatt.close();
                    // 释放数据model中的数据
                    dataModel.nocBluetoothGatt = null;
                    dataModel.nocPeripheral = null;
                    dataModel.nocCharacteristic = null;
                }

                // Reset runs even when no GATT exists, so the model always returns to its
                // disconnected defaults.
                dataModel.dataInitialize(getActivity());                // 数据重置
                refreshBluetoothSwitch();
            }
        }
    }

    /**
     * Implements callback methods for GATT events that the app cares about. For example,
     * connection change and services discovered.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connect starts service discovery; any other state closes this GATT and resets the
            // model. Either way, message 0 updates the switch.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();

                dataModel.isBluetoothDevices = true;
            } else {
                gatt.close();

                // 数据重置
                dataModel.dataInitialize(getActivity());
            }

            // 发送Handler消息
            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();

                for (BluetoothGattService gattService : gattServices) {
                    UUID uuid = gattService.getUuid();
                    // 存在找到NOC的蓝牙服务
                    if (uuid.toString().contains("0000ffe0")) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            // 存在找到NOC的蓝牙特征
                            dataModel.nocCharacteristic = gattCharacteristic;

                            gatt.setCharacteristicNotification(gattCharacteristic, true);        // 定向接受数据
                        }
                    }
                }
            }
        }

        // 接受数据
        @Override
        public
        void onCharacteristicChanged(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic) {

            // Rebuilds frames from notification chunks. For example, a chunk starting FF DD with
            // no tail clears and fills the buffer; a later chunk ending FF EE appends to it, the
            // tail is found, and the joined bytes go to bluetoothData.
            byte[] data = characteristic.getValue();
            if (data.length > 0) {

                // 帧头 0xFF 0xDD，清空缓存
                if(data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xdd) {
                    devicesBytes = new byte[0];
                }

                byte[] tDevicesBytes = new byte[devicesBytes.length + data.length];
                System.arraycopy(devicesBytes, 0, tDevicesBytes, 0, devicesBytes.length);
                System.arraycopy(data, 0, tDevicesBytes, devicesBytes.length, data.length);
                devicesBytes = tDevicesBytes;
            }

            int dataLength = devicesBytes.length;
            if(dataLength > 2) {

                // 查找帧尾 0xFF 0xEE
                for (int i = dataLength - 1; i > 0; i--) {
                    if (devicesBytes[i - 1] == (byte) 0xff && devicesBytes[i] == (byte) 0xee) {
                        bluetoothData(Arrays.copyOfRange(devicesBytes, 0, i + 1));
                        if (i + 1 < devicesBytes.length) {
                            // Keeps only the bytes after the tail. For example, with dataLength 20
                            // and the tail at i = 15, bytes 16..19 remain. When the tail is the
                            // last byte, the buffer keeps its contents until the next frame head
                            // clears it.
                            devicesBytes = Arrays.copyOfRange(devicesBytes, i + 1, i + 1 + dataLength - 1 - i);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "settingRefreshVP":
                    refreshOpenCloseVpButton();
                    break;

                case "startMqtt":
                    // MQTT starts only when another screen sends this broadcast, not when the
                    // fragment opens.
                    getMqttData();
                    break;

                default:
                    break;
            }
        }
    };

    // 该方法在startActivityForResult的Activity结束后返回触发这个方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from pushDevicesPage; result code 1 means a peripheral was chosen,
        // and this code expects it to already be in dataModel.nocPeripheral.
        switch (requestCode) {

            case 1://蓝牙回调
                switch (resultCode) {

                    case 1:
                        // 连接到蓝牙服务
                        dataModel.nocBluetoothGatt = dataModel.nocPeripheral.connectGatt(getActivity(), false, mGattCallback);
                        // The flag is set before the connection completes; onConnectionStateChange
                        // sets it again on connect or resets the model on failure.
                        dataModel.isBluetoothDevices = true;

                        // 返回来更新
                        refreshBluetoothSwitch();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    // 二维码扫描
    private void pushQrCodePage() {
        boolean isPush = true;
        // The QR page opens only if camera permission is already granted; otherwise permission is
        // requested with code 1 and the user must tap again.
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
            isPush = false;
        }
        if(isPush) startActivity(new Intent(getActivity(), QrCodePageActivity.class));
    }

    // 蓝牙
    private
    void pushDevicesPage() {
        // Request code 1 is the one onActivityResult checks to start the GATT connection.
        startActivityForResult(new Intent(getActivity(), DevicesPageActivity.class), 1);
    }

    // 房间设置
    private void pushHomeSettingsPage() {

        startActivity(new Intent(getActivity(), HomeSettingPageActivity.class));
    }

    // 云端工具
    private void pushCloudPage() {

        startActivity(new Intent(getActivity(), CloudSettingPageActivity.class));
    }

    // RFID Card Setting
    private void pushRfidCardSettingPage() {

        startActivity(new Intent(getActivity(), RfidCardSettingPageActivity.class));
    }

    // 游戏规则
    private void pushRulesOfGamePage() {
        startActivity(new Intent(getActivity(), RulesOfGamePageActivity.class));
    }

    // 关于我们
    private void pushAboutMePage() {
        startActivity(new Intent(getActivity(), AboutMePageActivity.class));
    }
}
