/*
 * Writes a byte array to a BLE characteristic in chunks of at most 20 bytes. The class-wide lock
 * makes concurrent callers write whole frames one after another.
 */
package com.selvovia.iot_innovation_2.Libary.KKTools;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

/**
 * 蓝牙工具
 */
public class KKBluetoothTools {

    // BLE 每次最多写 20 字节
    private static final int kMAX_PACKET_LENGTH = 20;

    /**
     * 通过特征把数据写到设备，按 20 字节分包依次写入；未连接（gatt 或特征为空）时不发送。
     * 主线程与数据处理线程都会发送，同步使一帧的各包连续写出
     */
    public static synchronized void sendData(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (data == null || gatt == null || characteristic == null) {
            return;
        }
        // Example: 45 bytes are written as 0–19, 20–39 and 40–44. An empty array writes nothing.
        for (int index = 0; index < data.length; index += kMAX_PACKET_LENGTH) {
            characteristic.setValue(Arrays.copyOfRange(data, index, Math.min(index + kMAX_PACKET_LENGTH, data.length)));
            gatt.writeCharacteristic(characteristic);
        }
    }
}
