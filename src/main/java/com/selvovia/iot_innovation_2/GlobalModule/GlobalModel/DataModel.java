/*
 * Holds the app's shared device state in one lazily created instance, and converts between the
 * device's framed byte packets and SensorModel lists. Config packets are cut into fixed 10-byte
 * records and sorted into a display list, an output-group list and a select list. Later data
 * packets are matched back onto those same models by port and style, so a config must be parsed
 * before readings have anywhere to land. Outgoing payloads get a type byte, an XOR checksum and
 * fixed end bytes, then go to the stored GATT characteristic. The minute and hour curve histories
 * are snapshots of the select sensors' readings, capped at eight per curve.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalModel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.Libary.KKTools.KKBluetoothTools;
import com.selvovia.iot_innovation_2.Libary.KKTools.KKRandomContentTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.paho.android.service.MqttAndroidClient;

/**
 * 全局数据 模型文件
 */
public class DataModel {

    // 当前连接在线设备，是否是蓝牙设备 | 否-WIFI模块
    public boolean isBluetoothDevices;
    public int wifiState; // WIFI状态
    private boolean isValidationConfig; // 是否已下发配置
    private boolean isValidationVP; // 是否已开启VP
    public byte[] configData; // 当前设备的配置文件
    public int selectSensorIndexPath = -1; // 当前选中的传感器下标值
    public MqttAndroidClient client; // Mqtt
    public boolean isClientConnect; // Client是否连接
    public boolean isSendDataToMQTT; // 数据是否上传到Mqtt
    public boolean isSendConfigToMQTT; // 配置是否上传到Mqtt
    public int cloudPhoneDataStyle; // 任务后台 手机dicConfig的传输情况，1-开始传输2-传输失败3-开始加载配置4-加载完成
    public byte[] aes; // aes密钥
    public byte[] iv; // iv偏移量

    // 蓝牙设备参数
    public BluetoothDevice nocPeripheral; // NOC开发板
    public BluetoothGatt nocBluetoothGatt; // 蓝牙Gatt
    public BluetoothGattCharacteristic nocCharacteristic; // 蓝牙特征
    public String nocPeripheralPassworld; // NOC开发板 密码

    // 工作任务的状态 0-无，1-获取配置信息，2-读取数据
    public int devicesState;

    // 发送数据类型 0-无，1-获取配置信息，2-写入配置信息，3-读取数据，4-写入开关控制, 5-写入数值控制，6-写入字符控制, 7-写入脚本，8-关闭Wi-Fi, 9-请求全部配置, 10-分次请求全部配置, 11-请求全部脚本, 12-分次请求全部脚本, 13-关闭VP, 14-开启VP
    public final static short ENUM_SEND_DATA_NO = 0;
    public final static short ENUM_SEND_DATA_GET_CONFIG = 1;
    public final static short ENUM_SEND_DATA_WRITE_CONFIG = 2;
    public final static short ENUM_SEND_DATA_READ_DATA = 3;
    public final static short ENUM_SEND_DATA_WRITE_SWITCH_CONTROL = 4;
    public final static short ENUM_SEND_DATA_WRITE_VALUE_CONTROL = 5;
    public final static short ENUM_SEND_DATA_WRITE_STRING_CONTROL = 6;
    public final static short ENUM_SEND_DATA_WRITE_SCRIPT = 7;
    public final static short ENUM_SEND_DATA_WRITE_SHUT_WIFI = 8;
    public final static short ENUM_SEND_DATA_REQUEST_CONFIG = 9;
    public final static short ENUM_SEND_DATA_REQUEST_2_CONFIG = 10;
    public final static short ENUM_SEND_DATA_REQUEST_SCRIPT = 11;
    public final static short ENUM_SEND_DATA_REQUEST_2_SCRIPT = 12;
    public final static short ENUM_SEND_DATA_CLOSE_VP = 13;
    public final static short ENUM_SEND_DATA_OPEN_VP = 14;


    // 获取到的全部配置
    public List<SensorModel> allSensorsModelList;
    // 选中，可显示在首页的配置
    public List<SensorModel> selectSensorsModelList;
    // 传感器配置详情列表
    public List<SensorModel> sensorsModelList;
    // 输出传感器配置列表
    public List<List> outputSensorsList;

    /**
     * One inner list per entry of curveRefreshDicsList: index 0 is the minute curve and index 1
     * the hour curve. Each holds snapshots, and each snapshot is the list of select-sensor
     * readings taken at one moment.
     */
    private List<List> curveNumbersList;
    /**
     * Built lazily by getCurveRefreshDicsList; initCurveNumbersList reads this field directly, so
     * the getter has to run first.
     */
    private List<Map> curveRefreshDicsList;

    public final static short CLOUD_PHONE_DATA_DEFAULT = 0;
    public final static short CLOUD_PHONE_DATA_STATE_SEND = 1;
    public final static short CLOUD_PHONE_DATA_ERROR = 2;
    public final static short CLOUD_PHONE_DATA_SETTING_SUCCESS = 3;
    public final static short CLOUD_PHONE_DATA_SUCCESS = 4;

    public final static short ENUM_CSP_WIFI_STATE_NO = 0;
    public final static short ENUM_CSP_WIFI_STATE_SUCCE = 1;
    public final static short ENUM_CSP_WIFI_STATE_FAIL = 2;
    public final static short ENUM_CSP_WIFI_STATE_SHUT = 3;
    public final static short ENUM_CSP_WIFI_STATE_CONFIG = 4;
    public final static short ENUM_CSP_WIFI_STATE_SEND = 5;

    public final static short ENUM_DEVICES_NO = 0;
    public final static short ENUM_DEVICES_GET_CONFIG = 1;
    public final static short ENUM_DEVICES_READ_DATA = 2;

    /**
     * The double-checked lock in sharedInstance keeps two threads that call it together from both
     * building an instance; later calls skip the lock once this is set.
     */
    private static DataModel instance = null;

    public static DataModel sharedInstance() {
        if (instance == null) {
            synchronized (DataModel.class) {
                if (instance == null) {
                    instance = new DataModel();
                }
            }
        }
        return instance;
    }

    // 设置参数
    public void setIsValidationConfig(Context context, boolean isValidationConfig) {
        // Broadcasts only when the value really changes, so setting the same value again sends
        // nothing; context is used only on a change.
        if (this.isValidationConfig != isValidationConfig) {
            this.isValidationConfig = isValidationConfig;
            context.sendBroadcast(new Intent("vpRefreshNav"));
        }
    }

    // 设置参数
    public void setIsValidationVP(Context context, boolean isValidationVP) {
        // Same change-only rule as setIsValidationConfig, but with a different broadcast action,
        // so VP listeners and config listeners refresh apart.
        if (this.isValidationVP != isValidationVP) {
            this.isValidationVP = isValidationVP;
            context.sendBroadcast(new Intent("settingRefreshVP"));
        }
    }

    /**
     * 解析设备返回的配置数据
     */
    public void parsingConfigDataFromData(byte[] data) {

        // Every list is built locally and only then assigned to the fields, so a packet that fails
        // the header check still replaces the old lists with empty ones.
        List<SensorModel> allSensorsModelList = new ArrayList<>();
        List<SensorModel> selectSensorsModelList = new ArrayList<>();
        List<SensorModel> inputSensorsModelList = new ArrayList<>();
        List<SensorModel> outputSwitchSensorList = new ArrayList<>();
        List<SensorModel> motorSensorList = new ArrayList<>();
        List<SensorModel> steeringGearSensorList = new ArrayList<>();
        List<SensorModel> dataSendList = new ArrayList<>();
        List<SensorModel> rgbLedSensorList = new ArrayList<>();

        // 包头3字节，包尾3字节，第3字节为配置类型19
        if (data.length > 6 && data[2] == 19) {
            // Each record is 10 bytes, starting right after the 3-byte head. The 266-byte packet
            // from testConfigData gives 26 records, at offsets 3, 13 … 253.
            int sensorConfigDataBit = 10;
            for (int index = 3; index < data.length - 3; index = index + sensorConfigDataBit) {
                // A record is read only if a full 10 bytes fit before the end. At offset 253 of a
                // 266-byte packet, 263 < 266 holds, so the last record is used.
                if (index + sensorConfigDataBit < data.length) {
                    byte[] sensorData = new byte[sensorConfigDataBit];
                    // 从源数组对象data的第index元素开始拷贝，拷贝到目标数组对象的sensorData的第0个位置，长度为sensorData.length
                    System.arraycopy(data, index, sensorData, 0, sensorConfigDataBit);
                    // A record that SensorModel cannot build into a model returns null and is
                    // dropped from every list, including the all list.
                    SensorModel sensorModel = SensorModel.initWithConfigData(sensorData);
                    if (sensorModel != null) {
                        // Routes each model into the bucket its model style names; a style with no
                        // case still reaches allSensorsModelList below.
                        switch (sensorModel.getSensorModelStyle()) {
                            case SensorModel.ENUM_SENSOR_MODEL_DEFAULT:
                            case SensorModel.ENUM_SENSOR_MODEL_LAMP:
                            case SensorModel.ENUM_SENSOR_MODEL_RFID:
                                inputSensorsModelList.add(sensorModel);
                                break;
                            case SensorModel.ENUM_SENSOR_MODEL_SELECT:
                                selectSensorsModelList.add(sensorModel);
                                break;
                            case SensorModel.ENUM_SENSOR_MODEL_SWITCH:
                                outputSwitchSensorList.add(sensorModel);
                                break;
                            case SensorModel.ENUM_SENSOR_MODEL_MOTOR:
                                motorSensorList.add(sensorModel);
                                break;
                            case SensorModel.ENUM_SENSOR_MODEL_STEERING_GEAR:
                                steeringGearSensorList.add(sensorModel);
                                break;
                            case SensorModel.ENUM_SENSOR_MODEL_DATA_SEND:
                                dataSendList.add(sensorModel);
                                break;
                            case SensorModel.ENUM_SENSOR_MODEL_SELECT_SEND:
                                rgbLedSensorList.add(sensorModel);
                                break;
                            default:
                                break;
                        }
                        // Keeps packet order, which parsingDataFromData uses for its fast
                        // order-based match.
                        allSensorsModelList.add(sensorModel);
                    }
                }
            }
        }
        // These two fields are replaced with fresh lists, so lists taken earlier from the getters
        // keep the old contents.
        this.allSensorsModelList = allSensorsModelList;
        this.selectSensorsModelList = selectSensorsModelList;

        // 拼接确定传感器列表
        List<SensorModel> sensorsModelList = new ArrayList<>();
        // The display list puts select models first, then input models, so select entries take the
        // lowest indexes.
        if (selectSensorsModelList.size() > 0) {
            sensorsModelList.addAll(selectSensorsModelList);
        }
        if (inputSensorsModelList.size() > 0) {
            sensorsModelList.addAll(inputSensorsModelList);
        }
        this.sensorsModelList = sensorsModelList;

        // 拼接输出传感器列表
        List<List> outputSensorsList =  new ArrayList<>();
        // Only non-empty groups are added, in the fixed order switch, motor, steering gear, data
        // send, select-send. A given index therefore does not always name the same group.
        if (outputSwitchSensorList.size() > 0) {
            outputSensorsList.add(outputSwitchSensorList);
        }
        if (motorSensorList.size() > 0) {
            outputSensorsList.add(motorSensorList);
        }
        if (steeringGearSensorList.size() > 0) {
            outputSensorsList.add(steeringGearSensorList);
        }
        if (dataSendList.size() > 0) {
            outputSensorsList.add(dataSendList);
        }
        if (rgbLedSensorList.size() > 0) {
            outputSensorsList.add(rgbLedSensorList);
        }
        this.outputSensorsList = outputSensorsList;

        // Stores the position in sensorsModelList of the first select-style model. When there are
        // no select models, selectSensorIndexPath keeps whatever value it had before.
        for (SensorModel sensorM : selectSensorsModelList) {
            if (sensorM.getSensorModelStyle() == SensorModel.ENUM_SENSOR_MODEL_SELECT) {
                this.selectSensorIndexPath = sensorsModelList.indexOf(sensorM);
                break;
            }
        }
    }

    /**
     * Writes one reading string into each matching model. It does nothing unless a config has
     * already filled allSensorsModelList and the packet's type byte is 16.
     */
    public void parsingDataFromData(byte[] data) {
        List<SensorModel> allSensorsModelList = this.allSensorsModelList;

        if (allSensorsModelList != null && allSensorsModelList.size() > 0) {
            // 包头3字节，包尾3字节，第3字节为读取数据类型16
            if (data.length > 6 && data[2] == 16) {
                // configIndex walks allSensorsModelList in step with the records, for the fast
                // match; dataIndex is the read cursor, starting after the 3-byte head.
                int configIndex = 0;
                int dataIndex = 3;

                // 每组数据：端口、传感器类型、数值
                while (dataIndex < data.length - 3) {
                    // Each record starts with a port byte and a style byte. The record's length
                    // then depends on the style: 3, 4 or 6 bytes in all.
                    int port = data[dataIndex++];
                    int style = data[dataIndex++];
                    int value = 0;

                    switch (style) {
                        case SensorModel.ENUM_SENSOR_MOTOR:
                            // 符号位 + 1字节数值
                            int isMinus = data[dataIndex++];
                            // Motor values are a sign byte and then an unsigned magnitude. Sign 1
                            // with magnitude 0x80 gives -128; sign 0 with 0xFF gives 255.
                            value = data[dataIndex++] & 0xFF;
                            if (isMinus > 0) {
                                value = -value;
                            }
                            break;
                        case SensorModel.ENUM_SENSOR_RFID:
                            // 4字节数值
                            value = (data[dataIndex++] & 0xFF) << 24 |
                                    (data[dataIndex++] & 0xFF) << 16 |
                                    (data[dataIndex++] & 0xFF) << 8 |
                                    (data[dataIndex++] & 0xFF);
                            break;

                        // Other styles use two big-endian bytes; only the high byte keeps its
                        // sign. 0xFF 0x38 gives -256 | 56 = -200, and 0x00 0xFA gives 250.
                        default:
                            // 2字节数值，高字节带符号
                            value = data[dataIndex++] << 8 | (data[dataIndex++] & 0xFF);
                            break;
                    }

                    String dataStr = value + "";

                    SensorModel sensorModel = null;

                    // The order pointer stops before the last model, so that model and any record
                    // past it go through the port-and-style search below.
                    if (configIndex < allSensorsModelList.size() - 1) {
                        sensorModel = allSensorsModelList.get(configIndex++);
                    }

                    // 优先按顺序匹配，不匹配时按端口和类型查找
                    if (sensorModel != null && sensorModel.getPort() == port && sensorModel.getSensorStyle() == style) {
                        sensorModel.setData(dataStr);
                    } else {
                        // Fallback for records out of step with the config order: the first model
                        // with the same port and style gets the value. A record with no match is
                        // dropped.
                        for (SensorModel sm : allSensorsModelList) {
                            if (sm.getPort() == port && sm.getSensorStyle() == style) {
                                sm.setData(dataStr);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 传入一个传感器类型，返回其名称
     *
     * @param sensorStyle 传感器类型
     * @return 传感器名称
     */
    public static String sensorStyleToName(int sensorStyle) {
        // sensorStyle must be 0 to 28, the range of sensorsTitleArray. A value outside it throws
        // ArrayIndexOutOfBoundsException.
        return sensorsTitleArray[sensorStyle];
    }

    /**
     * 传入传感器类型的16进制字符串，返回其对应所有传感器数组中的index值
     *
     * @param styleStr 传感器类型，16进制字符串
     * @return 对应所有传感器数组index值
     */
    public static int sensorStyleStrToStyle(String styleStr) {
        // An empty string maps to style 0. "1A" parses as hex to 26. Text that is not hex makes
        // Integer.parseInt throw NumberFormatException.
        int style = 0;
        if (styleStr.length() > 0) {
            style = Integer.parseInt(styleStr, 16);
        }
        return style;
    }

    /**
     * 初始化所有数据
     */
    public void dataInitialize(Context context) {
        // Resets connection, MQTT and parsed-sensor state for a fresh session. The validation
        // setters below broadcast only if their flag was true before.
        sensorsModelList = null;
        isBluetoothDevices = false;
        wifiState = DataModel.ENUM_CSP_WIFI_STATE_NO;
        configData = null;
        client = null;
        isClientConnect = false;
        isSendDataToMQTT = false;
        isSendConfigToMQTT = false;
        cloudPhoneDataStyle = CLOUD_PHONE_DATA_DEFAULT;
        nocPeripheralPassworld = null;
        devicesState = ENUM_DEVICES_NO;
        allSensorsModelList = null;
        sensorsModelList = null;
        outputSensorsList = null;
        curveNumbersList = null;
        setIsValidationConfig(context, false);
        setIsValidationVP(context, false);
        // Back to -1, the same start value the field declaration gives.
        selectSensorIndexPath = -1;
        aes = null;
        iv = null;
    }

    /**
     * 初始化曲线刷新，对应所有图表下标二维数组数据
     */
    public void initCurveNumbersList() {
        // Makes one empty history per refresh entry. With the getter's two entries, the result is
        // index 0 for minutes and index 1 for hours, the indexes the save methods read.
        curveNumbersList = new ArrayList<>();
        for (int index = 0; index < curveRefreshDicsList.size(); index++) {
            curveNumbersList.add(new ArrayList());
        }
    }

    /**
     * 保存分钟曲线图数据
     */
    public void saveMinuteCurveData() {
        // Does nothing until initCurveNumbersList has run.
        if (curveNumbersList == null) { return; }

        // Each call records one snapshot, the current data of every select sensor in list order.
        List<List> minuteCurveDatasList = curveNumbersList.get(0);
        List<String> minuteCurveNumbersList = new ArrayList<>();
        if (selectSensorsModelList != null) {
            for (SensorModel smodel : selectSensorsModelList) {
                minuteCurveNumbersList.add(smodel.getSensorData());
            }
        }
        if (minuteCurveNumbersList.size() > 0) {
            // The first sample goes in twice, so a new curve starts with two equal points.
            if (minuteCurveDatasList.size() == 0) {
                minuteCurveDatasList.add(minuteCurveNumbersList);
            }
            minuteCurveDatasList.add(minuteCurveNumbersList);
            // Keeps at most 8 snapshots by dropping the oldest. After the 8th add, the 9th add
            // removes index 0.
            if (minuteCurveDatasList.size() > 8) {
                minuteCurveDatasList.remove(0);
            }
        }
    }

    /**
     * 保存小时曲线图数据
     */
    public void saveHourCurveData() {
        if (curveNumbersList == null) { return; }

        // Same as saveMinuteCurveData but on index 1, the hour curve. The caller decides how often
        // each is sampled.
        List<List> hourCurveDatasList = curveNumbersList.get(1);
        List<String> hourCurveNumbersList = new ArrayList<>();
        if (selectSensorsModelList != null) {
            for (SensorModel smodel : selectSensorsModelList) {
                hourCurveNumbersList.add(smodel.getSensorData());
            }
        }
        if (hourCurveNumbersList.size() > 0) {
            if (hourCurveDatasList.size() == 0) {
                hourCurveDatasList.add(hourCurveNumbersList);
            }

            hourCurveDatasList.add(hourCurveNumbersList);
            if (hourCurveDatasList.size() > 8) {
                hourCurveDatasList.remove(0);
            }
        }
    }

    // 发送数据到设备
    /**
     * 实际发送数据到设备
     * @param data 发送数据
     * @param sendDataStyle 发送数据类型，1-获取配置信息，2-写入配置信息，3-读取数据，4-写入开关控制, 5-写入数值控制，6-写入字符控制, 7-写入脚本，8-关闭Wi-Fi, 9-请求全部配置, 10-分次请求全部配置, 11-请求全部脚本, 12-分次请求全部脚本, 13-关闭VP, 14-开启VP
     */
    public void sendData(byte[] data, int sendDataStyle) {
        // Frames the payload and then writes it through the stored GATT and characteristic, so
        // both must be set by the Bluetooth connection first.
        byte[] sendData = getSendData(data, sendDataStyle);
        KKBluetoothTools.sendData(sendData, nocBluetoothGatt, nocCharacteristic);
    }

    /**
     * 同上
     */
    public static void kSendData(byte[] data, int sendDataStyle) {
        // Static shortcut that routes through the shared instance.
        DataModel.sharedInstance().sendData(data, sendDataStyle);
    }

    /**
     * 包装数据
     * @param data 发送数据
     * @param sendDataStyle 发送数据类型，1-获取配置信息，2-写入配置信息，3-读取数据，4-写入开关控制, 5-写入数值控制，6-写入字符控制, 7-写入脚本，8-关闭Wi-Fi, 9-请求全部配置, 10-分次请求全部配置, 11-请求全部脚本, 12-分次请求全部脚本, 13-关闭VP, 14-开启VP
     * @return 数据
     */
    public byte[] getSendData(byte[] data, int sendDataStyle) {
        // The third head byte is overwritten with the command byte for sendDataStyle. A style with
        // no case, such as ENUM_SEND_DATA_NO, leaves it at 0.
        byte[] headerBytes = {(byte)0xFF, (byte)0xDD, (byte)0x00};
        byte[] footerBytes = {(byte)0x00, (byte)0xFF, (byte)0xEE};
        switch (sendDataStyle) {
            case DataModel.ENUM_SEND_DATA_GET_CONFIG:
                headerBytes[2] = 5;
                break;
            case DataModel.ENUM_SEND_DATA_WRITE_CONFIG:
                headerBytes[2] = 19;
                break;
            case DataModel.ENUM_SEND_DATA_READ_DATA:
                headerBytes[2] = 7;
                break;
            case DataModel.ENUM_SEND_DATA_WRITE_SWITCH_CONTROL:
                headerBytes[2] = 2;
                break;
            case DataModel.ENUM_SEND_DATA_WRITE_VALUE_CONTROL:
                headerBytes[2] = 3;
                break;
            case DataModel.ENUM_SEND_DATA_WRITE_STRING_CONTROL:
                headerBytes[2] = 33;
                break;
            case DataModel.ENUM_SEND_DATA_WRITE_SCRIPT:
                headerBytes[2] = 9;
                break;
            case DataModel.ENUM_SEND_DATA_WRITE_SHUT_WIFI:
                headerBytes[2] = 35;
                break;
            case DataModel.ENUM_SEND_DATA_REQUEST_CONFIG:
                headerBytes[2] = 48;
                break;
            case DataModel.ENUM_SEND_DATA_REQUEST_2_CONFIG:
                headerBytes[2] = 50;
                break;
            case DataModel.ENUM_SEND_DATA_REQUEST_SCRIPT:
                headerBytes[2] = 64;
                break;
            case DataModel.ENUM_SEND_DATA_REQUEST_2_SCRIPT:
                headerBytes[2] = 66;
                break;
            case DataModel.ENUM_SEND_DATA_CLOSE_VP:
                headerBytes[2] = 80;
                break;
            case DataModel.ENUM_SEND_DATA_OPEN_VP:
                headerBytes[2] = 81;
                break;
        }

        // 数据，校验码为类型字节与全部数据逐字节异或
        int count = 0;
        // The checksum starts from the command byte, and each payload byte is then XORed in. With
        // type 5 and data {1, 2}, 5 ^ 1 ^ 2 = 6.
        int check = headerBytes[2];

        if (data != null && data.length > 0) {
            count = data.length;
            for (int i = 0; i < data.length; i++) {
                check ^= data[i];
            }
        }
        // The checksum takes the first end byte, so only the last two end bytes are fixed.
        footerBytes[0] = (byte)check;

        // Frame length is 3 + payload + 3. A null or empty payload gives a 6-byte frame with the
        // command byte as its checksum.
        byte[] sendScriptData = new byte[headerBytes.length + count + footerBytes.length];

        // 3位
        System.arraycopy(headerBytes, 0, sendScriptData, 0, headerBytes.length);
        if (count > 0) {
            System.arraycopy(data, 0, sendScriptData, headerBytes.length, data.length);
        }
        // 3位
        System.arraycopy(footerBytes, 0, sendScriptData, headerBytes.length + count, footerBytes.length);

        return sendScriptData;
    }

    /**
     * 包装数据
     * @param data 发送数据
     * @param pId 端口下标
     * @param style 传感器种类
     * @param sendDataStyle 发送数据类型，1-获取配置信息，2-写入配置信息，3-读取数据，4-写入开关控制, 5-写入数值控制，6-写入字符控制, 7-写入脚本，8-关闭Wi-Fi, 9-请求全部配置, 10-分次请求全部配置, 11-请求全部脚本, 12-分次请求全部脚本, 13-关闭VP, 14-开启VP
     */
    public void sendData(byte[] data, int pId, int style, int sendDataStyle) {
        // 头部
        byte[] headerByte = {(byte)pId, (byte)style};

        // 数据
        int dataLength = 0;
        if (data != null) {
            dataLength = data.length;
        }
        // Puts port and style ahead of the payload. pId 3, style 15 and data {1} give {3, 15, 1},
        // which is then framed with the command byte for sendDataStyle.
        byte[] mData = new byte[headerByte.length + dataLength];
        System.arraycopy(headerByte, 0, mData, 0, headerByte.length);
        if (dataLength > 0) {
            System.arraycopy(data, 0, mData, headerByte.length, data.length);
        }
        sendData(mData, sendDataStyle);
    }

    // 计算aes&iv
    public void calculateAesAndIv() {
        // Computed once per session, since dataInitialize nulls aes and iv so the next device gets
        // fresh values. nocPeripheral must already be set.
        if (aes == null || iv == null) {
            try {
                byte[] aesByte = new byte[16];
                byte[] ivByte = new byte[16];

                // 原字符
                byte[] sendByte = "PLACEHOLDER_KEY_SEED_32_CHARS_00".getBytes("ASCII");
                // 蓝牙名称Byte
                String nocPeripheralName = nocPeripheral.getName();
                // The name repeats as needed. With a 5-character name, output byte 7 uses name
                // byte 7 % 5 = 2.
                byte[] codeBytes = nocPeripheralName.getBytes("ASCII");
                // 蓝牙名称长度
                int codeLine = nocPeripheralName.length();

                // 原字符的偶数位与蓝牙名称逐字节异或得到16字节密钥，奇数位与蓝牙名称逐字节异或得到16字节iv偏移量
                for (int index = 0; index < 16; index++) {
                    // The 32-byte seed is split into pairs: even bytes make the 16-byte key and
                    // odd bytes the 16-byte IV, each XORed with the same name byte.
                    aesByte[index] = (byte)(sendByte[index*2] ^ codeBytes[index%codeLine]);
                    ivByte[index] = (byte)(sendByte[index*2 + 1] ^ codeBytes[index%codeLine]);
                }

                // Both are assigned only after the loop ends, so an exception leaves both still
                // null and a later call tries again.
                aes = aesByte;
                iv = ivByte;
            } catch (IOException e) {
                // getBytes with a named charset throws UnsupportedEncodingException, which is an
                // IOException, so that is what this catch handles.
                e.printStackTrace();
            }
        }
    }

    /**
     * 测试数据
     * @return 数据
     */
    public static byte[] testConfigData() {
        // 包头3字节 + 26个传感器各10字节 + 包尾3字节
        byte[] backByte = new byte[266];
        // Head: the first two bytes equal the 0xFF 0xDD that getSendData writes, and the third is
        // 19, the config type that parsingConfigDataFromData accepts.
        int index = 0;
        backByte[index++] = -1;
        backByte[index++] = -35;
        backByte[index++] = 19;

        byte[] nameArr;

        // Record i carries port i, style i and title i, so each record lines up with its entry in
        // sensorsTitleArray.
        for (int i = 1; i <= 26; i++) {
            backByte[index++] = (byte)i;
            backByte[index++] = (byte)i;
            try {
                // A name longer than 8 GB2312 bytes is cut off; a shorter one is padded with zeros
                // to fill the 10-byte record.
                nameArr = sensorsTitleArray[i].getBytes("GB2312");
                for (int j = 0; j < 8; j++) {
                    // 名称固定占8字节，不足补0
                    if (j < nameArr.length) {
                        backByte[index++] = nameArr[j];
                    } else {
                        backByte[index++] = 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 包尾3字节
        backByte[index++] = -18;
        backByte[index++] = -1;
        backByte[index++] = -18;

        return backByte;
    }

    /**
     * 测试数据
     * @return 数据
     */
    public static byte[] testData() {

        // 计算数据总长度
        int count = 6;
        // Adds up each style's record size, plus the 6 head and end bytes, so the buffer fits
        // before it is filled: RFID adds 6, speech and OLED add 0, and every other style adds 4.
        for (int i = 1; i <= 26; i++) {
            switch (i) {
                case SensorModel.ENUM_SENSOR_SPEECH:
                case SensorModel.ENUM_SENSOR_OLED:
                    break;
                case SensorModel.ENUM_SENSOR_RFID:
                    count += 6;
                    break;
                default:
                    count += 4;
                    break;
            }
        }

        // Everything the lab switch skips keeps Java's zero default.
        byte[] backByte = new byte[count];

        backByte[0] = -1;
        backByte[1] = -35;
        backByte[2] = 16;

        // Styles are written in order from 1, one record per loop; the loop stops when the cursor
        // reaches the 3 end bytes.
        int sensorStyle = 1;
        Random random = new Random();
        boolean isPositive;
        int tempValue;
        // lab：0-不写入，1-两字节，2-乘10后两字节，3-符号位加一字节，4-四字节
        int lab;
        int index = 3;
        while (index < count - 3) {
            tempValue = 0;
            switch (sensorStyle) {
                case SensorModel.ENUM_SENSOR_TEMPERATURE:
                    // About 70% of temperature values are 0 to 30 and the rest 0 to -9; the
                    // weights come from KKRandomContentTools.
                    isPositive = (boolean)KKRandomContentTools.randomContentWithContentArray(new Object[]{true, false}, new int[]{70, 30});
                    if (isPositive) {
                        tempValue = random.nextInt(31);
                    } else {
                        tempValue = -random.nextInt(10);
                    }
                    lab = 2;
                    break;
                case SensorModel.ENUM_SENSOR_HUMIDITY:
                    tempValue = random.nextInt(70) + 30;
                    lab = 2;
                    break;
                case SensorModel.ENUM_SENSOR_ILLUMINATION:
                    tempValue = random.nextInt(10000);
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_WEIGHING:
                    tempValue = random.nextInt(2000);
                    lab = 2;
                    break;
                case SensorModel.ENUM_SENSOR_RANGING:
                    tempValue = random.nextInt(300);
                    lab = 2;
                    break;
                case SensorModel.ENUM_SENSOR_STEP_NUMBER:
                    tempValue = random.nextInt(8) + 1;
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_VOICE:
                    tempValue = random.nextInt(50) + 10;
                    lab = 2;
                    break;
                case SensorModel.ENUM_SENSOR_MOTOR:
                    isPositive = (boolean)KKRandomContentTools.randomContentWithContentArray(new Object[]{true, false}, new int[]{70, 30});
                    tempValue = random.nextInt(255);
                    if (!isPositive) {
                        tempValue = -tempValue;
                    }
                    lab = 3;
                    break;
                case SensorModel.ENUM_SENSOR_STEERING_GEAR:
                    tempValue = random.nextInt(180);
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_RECORDING:
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_RGB_LED:
                    tempValue = random.nextInt(5);
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_SPEECH:
                    lab = 0;
                    break;
                case SensorModel.ENUM_SENSOR_PM2_5:
                    tempValue = random.nextInt(180);
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_PM10:
                    tempValue = random.nextInt(100);
                    lab = 1;
                    break;
                case SensorModel.ENUM_SENSOR_RFID:
                    tempValue = (Integer) KKRandomContentTools.randomContentWithContentArray(
                            new Object[]{0, 20001333, 20013222, 20012422, 31243221, 32256233},
                            new int[]{80, 4, 4, 4, 4, 4});
                    lab = 4;
                    break;
                case SensorModel.ENUM_SENSOR_OLED:
                    lab = 1;
                    break;
                default:
                    tempValue = random.nextInt(2);
                    lab = 1;
                    break;
            }

            // Every written record starts with port = style = sensorStyle, which
            // parsingDataFromData needs for its port-and-style match.
            switch (lab) {
                case 1:
                    backByte[index++] = (byte)sensorStyle;
                    backByte[index++] = (byte)sensorStyle;
                    backByte[index++] = (byte)((tempValue & 0xFF00) >> 8);
                    backByte[index++] = (byte)(tempValue & 0x00FF);
                    break;
                case 2:
                    backByte[index++] = (byte)sensorStyle;
                    backByte[index++] = (byte)sensorStyle;
                    // Two-byte values are stored times ten. A temperature of -5 becomes -50,
                    // written as 0xFF 0xCE, which the two-byte parser reads back as -50.
                    tempValue = tempValue * 10;
                    backByte[index++] = (byte)((tempValue & 0xFF00) >> 8);
                    backByte[index++] = (byte)(tempValue & 0x00FF);
                    break;
                case 3:
                    backByte[index++] = (byte)sensorStyle;
                    backByte[index++] = (byte)sensorStyle;
                    // Sign and magnitude, matching the motor branch of parsingDataFromData: -120
                    // is written as 1 then 120.
                    if (tempValue < 0) {
                        backByte[index++] = 1;
                    } else {
                        backByte[index++] = 0;
                    }
                    backByte[index++] = (byte)Math.abs(tempValue);
                    break;
                case 4:
                    backByte[index++] = (byte)sensorStyle;
                    backByte[index++] = (byte)sensorStyle;
                    // Big-endian four bytes, matching the RFID branch of the parser.
                    backByte[index++] = (byte)((tempValue & 0xFF000000) >> 24);
                    backByte[index++] = (byte)((tempValue & 0x00FF0000) >> 16);
                    backByte[index++] = (byte)((tempValue & 0x0000FF00) >> 8);
                    backByte[index++] = (byte)(tempValue & 0x000000FF);
                    break;
                default:
                    break;
            }
            sensorStyle++;
        }
        // The first end byte here is a fixed 12, not an XOR checksum; parsingDataFromData never
        // reads the last 3 bytes.
        backByte[count - 3] = 12;
        backByte[count - 2] = -1;
        backByte[count - 1] = -18;

        return backByte;
    }

    /** 属性方法 */
    public List<SensorModel> getAllSensorsModelList() {
        return allSensorsModelList;
    }
    public List<SensorModel> getSelectSensorsModelList() {
        return selectSensorsModelList;
    }
    public List<SensorModel> getSensorsModelList() {
        return sensorsModelList;
    }
    public List<List> getOutputSensorsList() {
        return outputSensorsList;
    }
    public List<List> getCurveNumbersList() {
        return curveNumbersList;
    }
    public List<Map> getCurveRefreshDicsList() {
        // Built on first call and then reused. Its index order, minute first and hour second, sets
        // the meaning of curveNumbersList indexes.
        if (curveRefreshDicsList == null) {
            curveRefreshDicsList = new ArrayList<Map>();
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("title", "最近一分钟");
            map1.put("refresh", 10);

            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("title", "最近一小时");
            map2.put("refresh", 600);

            curveRefreshDicsList.add(map1);
            curveRefreshDicsList.add(map2);
        }
        return curveRefreshDicsList;
    }
    public boolean getIsValidationConfig() {
        return isValidationConfig;
    }
    public boolean getIsValidationVP() {
        return isValidationVP;
    }

    // 端口配置的数据
    public static final int[] sensorsIconNamedArray = new int[]{kSDIN("无"), R.mipmap.data_temperature,
            R.mipmap.data_humidity, R.mipmap.data_light, R.mipmap.data_human_body_infrared,
            R.mipmap.data_weighing, R.mipmap.data_infrared_correlation, kSDIN("触碰开关"),
            kSDIN("寻光"), kSDIN("寻迹"), R.mipmap.data_ranging, kSDIN("三轴"), R.mipmap.data_voice,
            kSDIN("红灯"), kSDIN("绿灯"), kSDIN("继电器"), R.mipmap.data_motor,
            R.mipmap.data_steering_gear, kSDIN("蜂鸣器"), kSDIN("录音模块"), kSDIN("三色LED"),
            kSDIN("语音播报"), R.mipmap.data_pm2_5, R.mipmap.data_pm2_5, R.mipmap.data_rfid,
            kSDIN("语音识别"), kSDIN("OLED"), kSDIN("蓝牙"), kSDIN("WIFI")};
    /**
     * Indexed by sensor style. The icon, title and unit arrays each have 29 entries in the same
     * order, so one style index works for all three.
     */
    public static final String[] sensorsTitleArray = new String[]{"无", "温度",
            "湿度", "光照", "人体红外", "称重", "红外对射", "触碰开关",
            "寻光", "寻迹", "测距", "记步", "分贝", "红灯",
            "绿灯", "继电器", "马达", "舵机", "蜂鸣器", "录音",
            "三色LED", "语音播报", "PM2.5", "PM10", "RFID",
            "语音识别", "OLED", "蓝牙", "WIFI"};
    /**
     * Styles without a unit show an empty string here, since kSDU ignores its argument.
     */
    public static final String[] sensorsUnitArray = new String[]{kSDU("无"),
            "℃", "%", "LX", kSDU("人体红外"), "g", kSDU("红外对射"), kSDU("触碰开关"),
            kSDU("寻光"), kSDU("寻迹"), "cm", "步", "DB", kSDU("红灯"), kSDU("绿灯"),
            kSDU("继电器"), kSDU("马达"), "°", kSDU("蜂鸣器"), kSDU("录音"),
            kSDU("三色LED"), kSDU("语音播报"), "μg/m3", "μg/m3", kSDU("RFID"), kSDU("语音识别"),
            kSDU("OLED"), kSDU("蓝牙"), kSDU("WIFI")};

    // 无单位的传感器，单位为空
    private static String kSDU(String text) {
        // The argument serves only as a label in the array above; every call gives the same empty
        // unit.
        return "";
    }

    // 无专用图标的传感器，使用通用输出图标
    private static int kSDIN(String pic) {
        // Every call returns the generic output icon, whatever label it is given.
        return R.mipmap.data_output;
    }
}
