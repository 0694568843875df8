/*
 * Scans for Bluetooth LE devices while the page is open and lists each named device once. Tapping
 * a row stores that device in the DataModel singleton as nocPeripheral, sets result code 1 and
 * closes the page. The scan starts in onCreate and is stopped in onDestroy, and the scan callback
 * fills two parallel lists that the list view's adapter reads.
 */
package com.selvovia.iot_innovation_2.SettingModule.DevicesPage.Controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表：扫描低功耗蓝牙设备，按名称列出；点选后设为 DataModel.nocPeripheral，返回结果码 1。
 */
public class DevicesPageActivity extends AppCompatActivity {

    /**
     * Kept index-aligned with namesList: both are appended together in onScanResult, so a list
     * row's position is also that device's index here.
     */
    private List<BluetoothDevice> devicesList = new ArrayList<>();     // 扫描到的设备
    private List<String> namesList = new ArrayList<>();                // 设备名称
    private ArrayAdapter<String> adapter;
    private BluetoothLeScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_page);

        // The adapter wraps namesList itself, so new names appear once notifyDataSetChanged is
        // called.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, namesList);
        ListView listView = (ListView) findViewById(R.id.devices_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选中设备，返回设置页连接
                DataModel.sharedInstance().nocPeripheral = devicesList.get(position);
                setResult(1);
                finish();
            }
        });

        // 开始扫描
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, or no LE scanner from it, scanner stays null, no scan runs
        // and the list stays empty.
        if (null != bluetoothAdapter) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (null != scanner) {
            scanner.startScan(scanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the same callback instance that was started, under the same null check as in
        // onCreate.
        if (null != scanner) {
            scanner.stopScan(scanCallback);
        }
        super.onDestroy();
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // 无名称或已列出的设备不重复添加
            if (null == name || devicesList.contains(device)) {
                return;
            }
            devicesList.add(device);
            namesList.add(name);
            adapter.notifyDataSetChanged();
        }
    };
}
