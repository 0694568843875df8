package com.selvovia.iot_innovation_2.GlobalModule.GlobalModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of reading the board's config (19) and data (16) frames. */
public class DataModelParsingTest {

    /**
     * A frame is FF DD, type, payload, check, FF EE, which is 6 bytes more than the payload. The
     * check is the type XORed with every payload byte, e.g. type 16 with payload 1, 2 gives 16^1^2
     * = 19.
     */
    private static byte[] frame(int type, int... bytes) {
        byte[] f = new byte[bytes.length + 6];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xDD;
        f[2] = (byte) type;
        int check = type;
        for (int i = 0; i < bytes.length; i++) {
            f[3 + i] = (byte) bytes[i];
            check ^= bytes[i];
        }
        f[f.length - 3] = (byte) check;
        f[f.length - 2] = (byte) 0xFF;
        f[f.length - 1] = (byte) 0xEE;
        return f;
    }

    // port, style, 8-byte GB2312 name padded with zeros
    private static int[] record(int port, int style, String name) {
        // This layout is 10 entries. A name over 8 GB2312 bytes overflows the array, and a shorter
        // one leaves zero padding. Names are stored as signed bytes, and frame() casts them back.
        int[] r = new int[10];
        r[0] = port;
        r[1] = style;
        byte[] n = name.getBytes(Charset.forName("GB2312"));
        for (int i = 0; i < n.length; i++) {
            r[2 + i] = n[i];
        }
        return r;
    }

    /**
     * All records are concatenated into one type-19 frame.
     */
    private static byte[] config(int[]... records) {
        List<Integer> all = new ArrayList<>();
        for (int[] r : records) {
            for (int b : r) {
                all.add(b);
            }
        }
        int[] bytes = new int[all.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = all.get(i);
        }
        return frame(19, bytes);
    }

    private static List<String> names(List<SensorModel> sensors) {
        List<String> list = new ArrayList<>();
        for (SensorModel s : sensors) {
            list.add(s.getSensorName());
        }
        return list;
    }

    // Select-type sensors come first in the input list, outputs are grouped by kind, the first
    // select-type sensor is selected, unknown styles are dropped, names end at the first zero byte.
    @Test
    public void configRecordsAreSortedIntoInputAndOutputLists() {
        DataModel model = new DataModel();
        // Style 27 is unknown, so 7 records leave 6 sensors.
        model.parsingConfigDataFromData(config(
                record(1, SensorModel.ENUM_SENSOR_BODY_INFRARED, "人体"),
                record(2, SensorModel.ENUM_SENSOR_MOTOR, "马达"),
                record(3, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度"),
                record(4, 27, "蓝牙"),
                record(5, SensorModel.ENUM_SENSOR_RELAY, "继电器"),
                record(6, SensorModel.ENUM_SENSOR_RFID, "RFID"),
                record(7, SensorModel.ENUM_SENSOR_RED_LIGHT, "红灯")));

        assertEquals(6, model.allSensorsModelList.size());
        assertEquals(List.of("温度", "人体", "RFID"), names(model.sensorsModelList));
        assertEquals(0, model.selectSensorIndexPath);
        assertEquals(2, model.outputSensorsList.size());
        // Relay and red light fall in one output group, and the motor has its own.
        assertEquals(List.of("继电器", "红灯"), names(model.outputSensorsList.get(0)));
        assertEquals(List.of("马达"), names(model.outputSensorsList.get(1)));
    }

    // Values are 2 bytes with a signed high byte, motors a sign byte and one byte, RFID 4 bytes;
    // records are matched in order, else by port and style; unknown records change nothing.
    @Test
    public void dataRecordsSetTheSensorValues() {
        DataModel model = new DataModel();
        model.parsingConfigDataFromData(config(
                record(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度"),
                record(2, SensorModel.ENUM_SENSOR_MOTOR, "马达"),
                record(3, SensorModel.ENUM_SENSOR_RFID, "RFID"),
                record(4, SensorModel.ENUM_SENSOR_ILLUMINATION, "光照")));

        // The illumination record comes first but fills index 3, because it is matched by port and
        // style. The humidity record on port 9 matches nothing and is ignored. Worked values:
        // 0xFFEC is -20 in tenths, giving "-2.0". A sign byte of 1 with 5 gives "-5". 0x01312D35
        // is 20000053, and 0x012C is 300.
        model.parsingDataFromData(frame(16,
                4, SensorModel.ENUM_SENSOR_ILLUMINATION, 0x01, 0x2C,
                1, SensorModel.ENUM_SENSOR_TEMPERATURE, 0xFF, 0xEC,
                9, SensorModel.ENUM_SENSOR_HUMIDITY, 0x00, 0x10,
                2, SensorModel.ENUM_SENSOR_MOTOR, 1, 5,
                3, SensorModel.ENUM_SENSOR_RFID, 0x01, 0x31, 0x2D, 0x35));

        List<SensorModel> all = model.allSensorsModelList;
        assertEquals("-2.0", all.get(0).getSensorData());
        assertEquals("-5", all.get(1).getSensorData());
        assertEquals("20000053", all.get(2).getSensorData());
        assertEquals("300", all.get(3).getSensorData());
        assertEquals(4, all.size());
    }

    // Without a parsed config, and for frames of another type, nothing is read.
    @Test
    public void dataNeedsAConfigAndADataFrame() {
        DataModel model = new DataModel();
        // Before any config, the list stays null and is not created by a data frame.
        model.parsingDataFromData(frame(16, 1, SensorModel.ENUM_SENSOR_TEMPERATURE, 0, 100));
        assertNull(model.allSensorsModelList);

        model.parsingConfigDataFromData(config(record(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度")));
        // A type-7 frame leaves the value at its "0.0" default.
        model.parsingDataFromData(frame(7, 1, SensorModel.ENUM_SENSOR_TEMPERATURE, 0, 100));
        assertEquals("0.0", model.allSensorsModelList.get(0).getSensorData());
    }
}
