/*
 * Unit tests for shared helpers used by the app's data model. They cover turning JSON values into
 * numbers, a cipher keyed from the board's name, 20-byte writes to a BLE characteristic, and a
 * weighted random pick. The cipher and write tests use the DataModel singleton, setting its
 * device, key, GATT and characteristic fields directly before each call.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.Libary.KKTools.KKRandomContentTools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules under the shared tools: JSON numbers, the MQTT cipher, the 20-byte BLE split, the weighted pick. */
@RunWith(RobolectricTestRunner.class)
public class GlobalToolsTest {

    /**
     * JSON numbers come back as Double even when written as 12. objectToInt also parses the string
     * "35", and null gives 0 or false.
     */
    @Test
    public void jsonNumbersConvert() {
        Map<String, Object> json = GlobalTools.jsonStringToMap("{\"n\":12,\"f\":1.5,\"s\":\"35\",\"b\":true}");
        assertTrue(json.get("n") instanceof Double);
        assertEquals(12, GlobalTools.objectToInt(json.get("n")));
        assertEquals(1.5f, GlobalTools.objectToFloat(json.get("f")), 0f);
        assertEquals(35, GlobalTools.objectToInt(json.get("s")));
        assertEquals(0, GlobalTools.objectToInt(null));
        assertTrue(GlobalTools.objectToBoolean(json.get("b")));
        assertFalse(GlobalTools.objectToBoolean(null));
    }

    /**
     * Sets the device and its name on the singleton, then clears aes and iv, so the key and IV
     * used below come from this calculateAesAndIv call.
     */
    @Test
    public void decryptUndoesItselfWithTheBoardKey() throws Exception {
        DataModel dataModel = DataModel.sharedInstance();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("NOC-TEST");
        dataModel.nocPeripheral = device;
        dataModel.aes = null;
        dataModel.iv = null;
        dataModel.calculateAesAndIv();

        // Builds a full frame from GB2312 text of 4 Chinese bytes plus 2 ASCII digits, so the
        // cipher is tested on a real frame.
        byte[] frame = dataModel.getSendData("温度23".getBytes("GB2312"), DataModel.ENUM_SEND_DATA_WRITE_STRING_CONTROL);
        // decrypt keeps the length, changes the bytes, and gives back the input when applied
        // twice. The same call therefore both encrypts and decrypts.
        byte[] sent = GlobalTools.decrypt(frame, dataModel.aes, dataModel.iv);
        assertEquals(frame.length, sent.length);
        assertFalse(java.util.Arrays.equals(frame, sent));
        assertArrayEquals(frame, GlobalTools.decrypt(sent, dataModel.aes, dataModel.iv));
    }

    @Test
    public void framesGoToTheBoardInPiecesOfTwentyBytes() {
        final List<byte[]> pieces = new ArrayList<>();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothGatt gatt = device.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // Cloning keeps each piece's bytes as they were at this callback, even if the
                // characteristic's value array is reused.
                pieces.add(characteristic.getValue().clone());
            }
        });
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);

        DataModel dataModel = DataModel.sharedInstance();
        // without a connection nothing is sent
        dataModel.nocBluetoothGatt = null;
        dataModel.nocCharacteristic = null;
        dataModel.sendData(new byte[]{1}, DataModel.ENUM_SEND_DATA_WRITE_SWITCH_CONTROL);

        dataModel.nocBluetoothGatt = gatt;
        dataModel.nocCharacteristic = characteristic;
        // 37 bytes of text. The frame adds six bytes (two header, type, check and two tail),
        // giving 43.
        byte[] text = "0123456789012345678901234567890123456".getBytes();
        dataModel.sendData(text, DataModel.ENUM_SEND_DATA_WRITE_STRING_CONTROL);

        byte[] frame = dataModel.getSendData(text, DataModel.ENUM_SEND_DATA_WRITE_STRING_CONTROL);
        // 43 bytes split into at most 20 per write: 20, 20 and 3.
        assertEquals(43, frame.length);
        assertEquals(3, pieces.size());
        assertEquals(20, pieces.get(0).length);
        assertEquals(20, pieces.get(1).length);
        assertEquals(3, pieces.get(2).length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] piece : pieces) {
            joined.write(piece, 0, piece.length);
        }
        // Joined in order, the pieces equal getSendData's frame byte for byte, so the split
        // neither reorders, pads nor drops bytes.
        assertArrayEquals(frame, joined.toByteArray());
    }

    @Test
    public void weightedPickFollowsTheWeights() {
        // A weight of 0 is never picked, so with weights 0, 5, 0 every one of 100 draws is "b".
        for (int i = 0; i < 100; i++) {
            assertEquals("b", KKRandomContentTools.randomContentWithContentArray(new Object[]{"a", "b", "c"}, new int[]{0, 5, 0}));
        }
        int trueCount = 0;
        for (int i = 0; i < 20000; i++) {
            if ((boolean) KKRandomContentTools.randomContentWithContentArray(new Object[]{true, false}, new int[]{70, 30})) {
                trueCount++;
            }
        }
        // Expected about 14000 trues out of 20000. The standard deviation is sqrt(20000 × 0.7 ×
        // 0.3) ≈ 65, so ±600 is over nine deviations wide.
        assertTrue("true picked " + trueCount + " of 20000", trueCount > 13400 && trueCount < 14600);
    }
}
