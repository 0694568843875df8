/*
 * Tests the Bluetooth link against a NocBoardStandIn board with sensors on ports 1 to 5. They
 * cover the settings switch connecting and disconnecting, the permission and device-list path, the
 * input-data tab showing live values, the visual-programming on and off frames, and the joining of
 * notification pieces into frames. setUp builds the board again for each test after
 * BoardTestSupport.newProcess. The tests check what the app stored through
 * DataModel.sharedInstance, and what it sent through the frame types the board received. idle is a
 * single BoardTestSupport.step; settle and idleUntil are used where the app needs more time.
 */
package com.selvovia.iot_innovation_2.SettingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.DataLayout;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.DevicesPage.Controller.DevicesPageActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** Settings › Bluetooth, the input-data tab and the VP switch against the board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Rebuilt before every test, so each test starts from the same five sensors and values.
     */
    private NocBoardStandIn board;

    @Before
    public void setUp() {
        BoardTestSupport.newProcess();
        // frames only as the clock moves: the input page's dashboard spins for ever
        ShadowChoreographer.setPaused(true);
        // Raw values are in tenths for temperature and humidity: 235 shows as "23.5" and 456 as
        // "45.6" in the asserts below. The relay on port 5 gets no value.
        board = new NocBoardStandIn("NOC-TEST")
                .addSensor(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度", 235)
                .addSensor(2, SensorModel.ENUM_SENSOR_HUMIDITY, "湿度", 456)
                .addSensor(3, SensorModel.ENUM_SENSOR_BODY_INFRARED, "人体红外", 1)
                .addSensor(4, SensorModel.ENUM_SENSOR_ILLUMINATION, "光照", 320)
                .addSensor(5, SensorModel.ENUM_SENSOR_RELAY, "继电器")
                .setHardwareVersion("NOC V2.1")
                .putInRange();
    }

    private static void idle() {
        BoardTestSupport.step();
    }

    // Switch on, pick the board, the protocol runs; switch off closes and resets.
    @Test
    public void switchConnectsTheChosenBoardAndOffDisconnects() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoardTestSupport.connect(main, board);

        CompoundButton bluetoothSwitch = main.findViewById(R.id.setting_bluetooth_switch);
        assertTrue(bluetoothSwitch.isChecked());
        assertTrue(board.isConnected());
        // The version the board reported is stored in "noc_sp" under HardwareVersionKey; the empty
        // default makes a missing key fail the comparison.
        assertEquals("NOC V2.1", main.getSharedPreferences("noc_sp", Context.MODE_PRIVATE).getString("HardwareVersionKey", ""));
        // Only the first two received frame types are checked: 5 and then 7, in that order.
        assertEquals(Arrays.asList(5, 7), board.getReceivedTypes().subList(0, 2));
        DataModel dataModel = DataModel.sharedInstance();
        // All five sensors are listed, the relay output included; port 1's raw 235 reads as
        // "23.5".
        assertEquals(5, dataModel.allSensorsModelList.size());
        assertEquals("23.5", dataModel.allSensorsModelList.get(0).getSensorData());

        // A second click turns the link off; after one step the board is disconnected, the flag is
        // cleared and sensorsModelList is null.
        bluetoothSwitch.performClick();
        idle();
        assertFalse(board.isConnected());
        assertFalse(bluetoothSwitch.isChecked());
        assertFalse(dataModel.isBluetoothDevices);
        assertNull(dataModel.sensorsModelList);
    }

    // Without the location permission the switch asks for it and stays off; leaving the device list
    // without a choice returns nothing and the switch shows off again.
    @Test
    public void switchStaysOffWithoutPermissionOrChoice() {
        // The controller is kept so the main activity can be paused, stopped and restarted around
        // the device-list page.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).performClick();
        idle();
        CompoundButton bluetoothSwitch = main.findViewById(R.id.setting_bluetooth_switch);

        // The permission has not been granted yet, so after 300 ms of looper time the switch must
        // still be unchecked and the request must name coarse location.
        bluetoothSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(bluetoothSwitch.isChecked());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity();                      // the permission dialog
        assertNull(shadowOf(main).getNextStartedActivity());          // and no device list

        // Once the permission is granted on the application, the same click launches the device
        // list, and the switch shows checked while a device is being chosen.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        bluetoothSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent devicesIntent = shadowOf(main).getNextStartedActivity();
        assertTrue(bluetoothSwitch.isChecked());
        // Main is stopped while the device page is in front, as when another activity covers it.
        controller.pause().stop();
        DevicesPageActivity devices = Robolectric.buildActivity(DevicesPageActivity.class, devicesIntent).setup().get();
        ListView list = devices.findViewById(R.id.devices_list_view);
        // The first entry of the device list is the board's name.
        assertEquals("NOC-TEST", list.getAdapter().getItem(0));
        // Leaving with back gives RESULT_CANCELED. receiveResult hands that result to main by
        // hand, main is restarted and resumed, and the switch must fall back to off without any
        // connection.
        devices.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(devices).getResultCode());
        shadowOf(main).receiveResult(devicesIntent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        controller.restart().resume();
        idle();
        assertFalse(bluetoothSwitch.isChecked());
        assertFalse(board.isConnected());
    }

    // The board's sensors with live values, the dashboard on the selected sensor, tap to switch.
    @Test
    public void inputDataTabShowsTheBoardSensorsLive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoardTestSupport.connect(main, board);
        ((RadioButton) main.findViewById(R.id.tab_bar_item_data)).performClick();
        BoardTestSupport.settle();

        ListView list = main.findViewById(R.id.input_data_list_view);
        // Four input sensors appear and the relay does not, which fits a list of input sensors
        // only.
        assertEquals(1 + 4, list.getAdapter().getCount());      // dashboard header + 4 input sensors
        // Row 1 is the port 1 temperature, "23.5" with the unit appended; rows are offset by one
        // because position 0 is the dashboard header.
        assertEquals("23.5℃", rowText(list, 1, R.id.sensor_number_text_view));
        assertEquals("湿度", rowText(list, 2, R.id.sensor_name_text_view));
        // The dashboard starts on the first input sensor.
        DataLayout dashboard = dataLayout(main);
        assertEquals("温度", dashboard.dataTitleLabel.getText().toString());
        assertEquals("23.5", dashboard.dataNumberLabel.getText().toString());

        // Measured in wall-clock time: the new raw 241 must show as "24.1" within 4 s of real
        // time, so this depends on the app's real-time refresh.
        long start = System.currentTimeMillis();
        board.setValue(1, 241);
        BoardTestSupport.idleUntil(() -> "24.1".equals(dashboard.dataNumberLabel.getText().toString()));
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals("24.1℃", rowText(list, 1, R.id.sensor_number_text_view));

        // Clicking position 2 selects humidity, and the dashboard switches to its title and to
        // "45.6".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertEquals("湿度", dashboard.dataTitleLabel.getText().toString());
        assertEquals("45.6", dashboard.dataNumberLabel.getText().toString());

        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).performClick();
        idle();
        // The switch is turned off from the settings tab before returning to data, and the list
        // then shrinks to its header.
        main.findViewById(R.id.setting_bluetooth_switch).performClick();
        ((RadioButton) main.findViewById(R.id.tab_bar_item_data)).performClick();
        BoardTestSupport.settle();
        assertEquals(1, list.getAdapter().getCount());          // only the dashboard header left
    }

    // Without a board it says so; with one it sends 81 then 80 and flips the label.
    @Test
    public void visualProgrammingSwitchNeedsABoardAndSendsOnOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).performClick();
        idle();
        View vpItem = main.findViewById(R.id.setting_page_list_view_item_5);
        TextView vpLabel = main.findViewById(R.id.open_close_vp_text_view);
        vpItem.performClick();
        idle();
        // Without a board the item only shows an alert; dismissing it closes it before the board
        // is connected.
        assertEquals("请先连接蓝牙！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        BoardTestSupport.connect(main, board);
        vpItem.performClick();
        idle();
        // vpFrames keeps only types 80 and 81 in the order received, so [81] and then [81, 80]
        // shows exactly one frame per click, in order.
        assertEquals(Arrays.asList(81), vpFrames());
        assertEquals("关闭可视化编程", vpLabel.getText().toString());
        vpItem.performClick();
        idle();
        assertEquals(Arrays.asList(81, 80), vpFrames());
        assertEquals("打开可视化编程", vpLabel.getText().toString());
    }

    // The app joins notification pieces into frames: a frame split anywhere (even inside its FF EE
    // tail) is handled once whole; a piece holding the end of one frame and the start of the next
    // yields both; a new frame head drops an unfinished frame.
    @Test
    public void notificationPiecesAreJoinedIntoFrames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoardTestSupport.connect(main, board);
        DataModel dataModel = DataModel.sharedInstance();

        byte[] temperature = NocBoardStandIn.frame(16, new byte[]{1, 1, 0, 100});     // 10.0
        // The frame arrives in pieces of 8, 1 and 1 bytes; after the first two the value must
        // still be the old "23.5".
        board.notifyRaw(Arrays.copyOfRange(temperature, 0, 8));
        board.notifyRaw(Arrays.copyOfRange(temperature, 8, 9));
        BoardTestSupport.settle();
        assertEquals("23.5", sensorData(dataModel, 1));
        // Only when the last byte arrives does the joined frame apply, changing "23.5" to "10.0".
        board.notifyRaw(Arrays.copyOfRange(temperature, 9, 10));
        BoardTestSupport.settle();
        assertEquals("10.0", sensorData(dataModel, 1));

        byte[] humidity = NocBoardStandIn.frame(16, new byte[]{2, 2, 0, (byte) 200});  // 20.0
        byte[] light = NocBoardStandIn.frame(16, new byte[]{4, 3, 0, 50});
        // Humidity's first 5 bytes come alone, its rest comes in one piece with light's first 6
        // bytes, and light's rest comes last; both frames must be applied.
        board.notifyRaw(Arrays.copyOfRange(humidity, 0, 5));
        board.notifyRaw(concat(Arrays.copyOfRange(humidity, 5, humidity.length), Arrays.copyOfRange(light, 0, 6)));
        board.notifyRaw(Arrays.copyOfRange(light, 6, light.length));
        BoardTestSupport.settle();
        assertEquals("20.0", sensorData(dataModel, 2));
        // Light is shown without a decimal point: raw 50 shows as "50", while humidity's raw 200
        // shows as "20.0".
        assertEquals("50", sensorData(dataModel, 4));

        byte[] unfinished = NocBoardStandIn.frame(16, new byte[]{1, 1, 0, 7});
        // Seven bytes of a port 1 frame are followed by a whole light frame; port 1 keeps "10.0"
        // while port 4 becomes "60".
        board.notifyRaw(Arrays.copyOfRange(unfinished, 0, 7));
        board.notifyRaw(NocBoardStandIn.frame(16, new byte[]{4, 3, 0, 60}));
        BoardTestSupport.settle();
        assertEquals("10.0", sensorData(dataModel, 1));
        assertEquals("60", sensorData(dataModel, 4));
    }

    /**
     * retainAll runs on a copy made here, so the list returned by getReceivedTypes is left
     * unchanged.
     */
    private List<Integer> vpFrames() {
        List<Integer> types = new ArrayList<>(board.getReceivedTypes());
        types.retainAll(Arrays.asList(80, 81));
        return types;
    }

    /**
     * Linear search by port over every sensor; if no sensor has that port, an AssertionError names
     * the port.
     */
    private static String sensorData(DataModel dataModel, int port) {
        for (SensorModel sensor : dataModel.allSensorsModelList) {
            if (sensor.getPort() == port) {
                return sensor.getSensorData();
            }
        }
        throw new AssertionError("no sensor on port " + port);
    }

    /**
     * copyOf pads a with zeros to the combined length and arraycopy then fills b in after it; [1,
     * 2] and [3] give [1, 2, 3].
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Builds the row through getView with a null convertView, so the result does not depend on
     * which rows the ListView has laid out.
     */
    private static String rowText(ListView list, int position, int textViewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textViewId)).getText().toString();
    }

    /**
     * Returns the first direct child of the input page that is a DataLayout, and fails the test if
     * there is none.
     */
    private static DataLayout dataLayout(Activity main) {
        ViewGroup layout = main.findViewById(R.id.input_data_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof DataLayout) {
                return (DataLayout) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no dashboard");
    }
}
