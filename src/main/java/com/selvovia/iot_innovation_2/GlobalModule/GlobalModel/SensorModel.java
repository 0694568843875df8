/*
 * Holds one sensor port's configuration and its latest reading as display text. initWithConfigData
 * builds an instance from a configuration record (port, type code and zero-terminated name). It
 * then maps the type code to a UI mode code and seeds the reading through setData(null). setData
 * converts each raw reading to text according to the type: scaled by ten, sign-decoded, plain
 * integer, or kept as given. It never leaves sensorData null. getRfidNumber formats an RFID
 * reading for display and does not depend on any instance.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalModel;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

public class SensorModel {
    public static final short ENUM_SENSOR_NO=0;// 端口无传感器
    public static final short ENUM_SENSOR_TEMPERATURE=1;// 温度传感器
    public static final short ENUM_SENSOR_HUMIDITY=2;// 湿度传感器
    public static final short ENUM_SENSOR_ILLUMINATION=3;// 光照传感器
    public static final short ENUM_SENSOR_BODY_INFRARED=4;// 人体红外传感器
    public static final short ENUM_SENSOR_WEIGHING=5;//测重传感器
    public static final short ENUM_SENSOR_INFRARED_CORRELATION=6;// 红外对管传感器
    public static final short ENUM_SENSOR_KEYS=7;// 按键传感器
    public static final short ENUM_SENSOR_FIND_LIGHT=8;// 寻光传感器
    public static final short ENUM_SENSOR_TRAJECTORY=9;//轨迹传感器
    public static final short ENUM_SENSOR_RANGING=10;//测距传感器
    public static final short ENUM_SENSOR_STEP_NUMBER=11;//步数传感器
    public static final short ENUM_SENSOR_VOICE=12;//声音传感器
    public static final short ENUM_SENSOR_RED_LIGHT=13;//红灯传感器
    public static final short ENUM_SENSOR_GREEN_LIGHT=14;//绿灯传感器
    public static final short ENUM_SENSOR_RELAY=15;// 开关
    public static final short ENUM_SENSOR_MOTOR=16;// 转速
    public static final short ENUM_SENSOR_STEERING_GEAR=17;//舵机传感器
    public static final short ENUM_SENSOR_BUZZER=18;//蜂鸣器传感器
    public static final short ENUM_SENSOR_RECORDING=19;//录音传感器
    public static final short ENUM_SENSOR_RGB_LED=20;//三色灯传感器
    public static final short ENUM_SENSOR_SPEECH=21;//语音传感器
    public static final short ENUM_SENSOR_PM2_5=22;//PM2.5传感器
    public static final short ENUM_SENSOR_PM10=23;//PM10传感器
    public static final short ENUM_SENSOR_RFID=24;//RFID传感器
    public static final short ENUM_SENSOR_SPEECH_RECOGNITION=25;//语音识别传感器
    public static final short ENUM_SENSOR_OLED=26;//OLED屏传感器
    public static final short ENUM_SENSOR_BLUETOOTH=27;//蓝牙传感器
    public static final short ENUM_SENSOR_WIFI=28;//WIFI传感器

    /**
     * These two mode codes continue after the 0–6 group below in the same numbering, so
     * sensorModelStyle can hold any value from 0 to 8.
     */
    public static final short ENUM_SENSOR_MODEL_DATA_SEND=7;
    public static final short ENUM_SENSOR_MODEL_SELECT_SEND=8;

    public static final short ENUM_SENSOR_MODEL_DEFAULT=0;
    public static final short ENUM_SENSOR_MODEL_SELECT=1;
    public static final short ENUM_SENSOR_MODEL_LAMP=2;
    public static final short ENUM_SENSOR_MODEL_RFID=3;
    public static final short ENUM_SENSOR_MODEL_SWITCH=4;
    public static final short ENUM_SENSOR_MODEL_MOTOR=5;
    public static final short ENUM_SENSOR_MODEL_STEERING_GEAR=6;


    private int port;
    private int sensorStyle;
    private String sensorName;
    /**
     * Display text of the latest reading, already converted by setData, or "0" when no usable
     * reading has arrived.
     */
    private String sensorData;
    /**
     * One of the ENUM_SENSOR_MODEL_* codes, chosen from sensorStyle in initWithConfigData.
     */
    private int sensorModelStyle;

    /**
     * Expects byte 0 to hold the port and byte 1 the type code, both read as signed Java bytes.
     * Bytes 2 to 9 hold a name of up to eight bytes, ended by the first zero byte.
     */
    public static SensorModel initWithConfigData(byte[] data){
        int sensorStyle=data[1];

        // Codes above 26 return null, which rejects BLUETOOTH (27) and WIFI (28) along with any
        // higher code.
        if(sensorStyle>26){
            // 不是已支持的传感器大类
            return null;
        }

        SensorModel sensorModel=new SensorModel();
        sensorModel.port=data[0];
        sensorModel.sensorStyle=sensorStyle;

        int sensorNameLenght=0;
        // The loop stops at the first 0x00 or after eight bytes. For example, name bytes 'T', '1',
        // 0 give a length of 2. data must reach index 9 when no zero byte comes earlier.
        for(int i=2;i<10;i++){
            byte databyte=data[i];

            if(databyte==0x00){
                break;
            }
            sensorNameLenght++;
        }
        byte[] sensorNameData=new byte[sensorNameLenght];
        System.arraycopy(data, 2, sensorNameData, 0, sensorNameLenght);
        try
        {
            // If decoding throws, the exception is only printed and sensorName stays null.
            sensorModel.sensorName=new String(sensorNameData,"GB2312");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // 模块传感器

        int sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_DEFAULT;
        // Types the switch does not list, such as NO, WEIGHING, RANGING and STEP_NUMBER, keep the
        // DEFAULT mode.
        switch (sensorStyle){
            case SensorModel.ENUM_SENSOR_TEMPERATURE:
            case SensorModel.ENUM_SENSOR_HUMIDITY:
            case SensorModel.ENUM_SENSOR_ILLUMINATION:
            case SensorModel.ENUM_SENSOR_VOICE:
            case SensorModel.ENUM_SENSOR_PM2_5:
            case SensorModel.ENUM_SENSOR_PM10:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_SELECT;
                break;
            case SensorModel.ENUM_SENSOR_RFID:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_RFID;
                break;
            case SensorModel.ENUM_SENSOR_RED_LIGHT:
            case SensorModel.ENUM_SENSOR_GREEN_LIGHT:
            case SensorModel.ENUM_SENSOR_RELAY:
            case SensorModel.ENUM_SENSOR_BUZZER:
            case SensorModel.ENUM_SENSOR_RECORDING:
            case SensorModel.ENUM_SENSOR_SPEECH_RECOGNITION:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_SWITCH;
                break;
            case SensorModel.ENUM_SENSOR_BODY_INFRARED:
            case SensorModel.ENUM_SENSOR_INFRARED_CORRELATION:
            case SensorModel.ENUM_SENSOR_KEYS:
            case SensorModel.ENUM_SENSOR_FIND_LIGHT:
            case SensorModel.ENUM_SENSOR_TRAJECTORY:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_LAMP;
                break;
            case SensorModel.ENUM_SENSOR_OLED:
            case SensorModel.ENUM_SENSOR_SPEECH:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_DATA_SEND;
                break;
            case SensorModel.ENUM_SENSOR_MOTOR:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_MOTOR;
                break;
            case SensorModel.ENUM_SENSOR_RGB_LED:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_SELECT_SEND;
                break;
            case SensorModel.ENUM_SENSOR_STEERING_GEAR:
                sensorModelStyle=SensorModel.ENUM_SENSOR_MODEL_STEERING_GEAR;
                break;
        }

        sensorModel.sensorModelStyle=sensorModelStyle;

        // Seeds sensorData through the same conversion that real readings use, so it is non-null
        // as soon as the factory returns.
        sensorModel.setData(null);
        return  sensorModel;
    }

    /**
     * Numeric types turn the raw string into an int with GlobalTools.objectToInt before
     * formatting. The result replaces sensorData, except for RFID, which may keep the previous
     * value.
     */
    public void setData(String sensorData){
        String newSensorData;
        switch (sensorStyle){
            case SensorModel.ENUM_SENSOR_TEMPERATURE:
                int sensorTemperatureInt=GlobalTools.objectToInt(sensorData);// 温度
                // A set bit 15 marks a negative 16-bit two's-complement value. Subtraction binds
                // tighter than XOR, so the expression is -((x-1)^0xFFFF), the negated magnitude.
                // For example, 65535 gives 65534^0xFFFF = 1, so the result is -1 and shows as
                // "-0.1". A raw 253 shows as "25.3".
                if((sensorTemperatureInt>>15)>0){
                    sensorTemperatureInt=-(sensorTemperatureInt-1^0xFFFF);
                }

                newSensorData=String.format("%.1f",(float)sensorTemperatureInt/10);
                break;
            case SensorModel.ENUM_SENSOR_HUMIDITY:
            case SensorModel.ENUM_SENSOR_WEIGHING:
            case SensorModel.ENUM_SENSOR_RANGING:
            case SensorModel.ENUM_SENSOR_VOICE:
                int humidityInt=GlobalTools.objectToInt(sensorData);// 湿度、测重、测距、声音

                // These types carry one implied decimal place: a raw 456 becomes "45.6".
                newSensorData=String.format("%.1f",(float)humidityInt/10);
                break;
            case SensorModel.ENUM_SENSOR_ILLUMINATION:
            case SensorModel.ENUM_SENSOR_STEERING_GEAR:
            case SensorModel.ENUM_SENSOR_PM2_5:
            case SensorModel.ENUM_SENSOR_PM10:
                int illuminationInt=GlobalTools.objectToInt(sensorData);// 光照、舵机、PM2_5,PM10
                newSensorData=illuminationInt+"";
                break;
            case SensorModel.ENUM_SENSOR_STEP_NUMBER:
                int stepNumberInt=GlobalTools.objectToInt(sensorData);// 步数
                newSensorData=stepNumberInt+"";
                break;
            case SensorModel.ENUM_SENSOR_MOTOR:
                int motorInt=GlobalTools.objectToInt(sensorData);// 转速
                // The low byte is the speed, read as a signed byte, and a positive high byte flips
                // its sign. For example, 0x0132 splits into high 1 and low 50 and shows as "-50",
                // while 0x0032 shows as "50".
                byte[] motorData=new byte[2];
                motorData[0]=(byte)(motorInt>>8);
                motorData[1]=(byte)motorInt;
                motorInt=motorData[1];
                if(motorData[0]>0){
                    motorInt=-motorInt;
                }
                newSensorData=motorInt+"";
                break;
            case SensorModel.ENUM_SENSOR_RFID:
                // Keeps the current card value unless the new reading is non-null, longer than one
                // character and different. A null or one-character reading therefore leaves the
                // shown card in place.
                newSensorData=this.sensorData;

                if(sensorData!=null&&sensorData.length()>1&&(!newSensorData.equals(sensorData))){
                    // 数据改变
                    newSensorData=sensorData;
                }
                break;
            default:
                newSensorData=sensorData;
                break;
        }

        // Catches the null left by RFID's first call and by the default case with null input.
        if(newSensorData==null){
            newSensorData="0";
        }

        this.sensorData=newSensorData;
    }

    /**
     * Left-pads the reading to ten characters with zeros, then splits it into groups of four
     * separated by spaces, with any remainder at the end. For example, "12345" becomes
     * "0000012345" and then "0000 0123 45". Null returns the same text as all-zero input. Longer
     * input is not cut, and a length that is a multiple of four ends with a trailing space.
     */
    public static String getRfidNumber(String rfidString){
        String cardNumber;

        if(rfidString!=null){
            int length=rfidString.length();
            if(length<10){
                StringBuffer zeroStr=new StringBuffer();

                for(int i=length;i<10;i++){
                    zeroStr.append("0");

                }

                rfidString=zeroStr+rfidString;
            }

            int numberLength=4;
            // Number of full four-character groups; the characters left after them are appended
            // without a space.
            int cardNumberIndexCount= rfidString.length()/numberLength;
            StringBuffer cardNumberMStr=new StringBuffer();
            for (int i=0;i<cardNumberIndexCount;i++){
                cardNumberMStr.append(rfidString.substring(i*numberLength,i*numberLength+numberLength));
                cardNumberMStr.append(" ");
            }
            cardNumberMStr.append(rfidString.substring(cardNumberIndexCount*numberLength));
            cardNumber=cardNumberMStr.toString();
        }else{
            cardNumber="0000 0000 00";
        }

        return cardNumber;
    }

    public int getPort() {
        return port;
    }

    public int getSensorStyle() {
        return sensorStyle;
    }

    public String getSensorName() {
        return sensorName;
    }

    public String getSensorData() {
        return sensorData;
    }

    public int getSensorModelStyle() {
        return sensorModelStyle;
    }
}
