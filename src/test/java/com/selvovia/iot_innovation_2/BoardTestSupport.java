package com.selvovia.iot_innovation_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.SettingModule.DevicesPage.Controller.DevicesPageActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the user does to connect a board, done from a started MainActivity. */
public final class BoardTestSupport {

    /**
     * Static helpers only.
     */
    private BoardTestSupport() {
    }

    /**
     * Grants the location permission, opens the settings tab, turns its Bluetooth switch on, picks
     * the board in DevicesPageActivity, hands result 1 back and waits until the app has read the
     * board's data and DataModel holds the board's sensors with the values that the board last sent.
     * The board must be in range (putInRange()).
     */
    public static void connect(Activity mainActivity, NocBoardStandIn board) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the switch is tapped, as Bluetooth LE scanning on Android needs the
        // location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        ((RadioButton) mainActivity.findViewById(R.id.tab_bar_item_setting)).performClick();
        // step() rather than idle(), so the tab switch runs even with a pending frame.
        step();
        mainActivity.findViewById(R.id.setting_bluetooth_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ShadowActivity shadowMain = shadowOf(mainActivity);
        // The switch must have started DevicesPageActivity; this is checked before that intent is
        // used.
        Intent devicesIntent = shadowMain.getNextStartedActivity();
        assertEquals(DevicesPageActivity.class.getName(), devicesIntent.getComponent().getClassName());
        // Robolectric does not launch started activities, so it is built here from the same
        // intent; setup() runs onCreate, which starts the scan that lists the board.
        DevicesPageActivity devices = Robolectric.buildActivity(DevicesPageActivity.class, devicesIntent).setup().get();
        pick(devices, board.getName());
        ShadowActivity shadowDevices = shadowOf(devices);
        // Finishing shows the tap reached the item listener, which set the result.
        assertTrue(devices.isFinishing());
        // The result, code 1, is handed to MainActivity by hand, as the system would on return.
        shadowMain.receiveResult(devicesIntent, shadowDevices.getResultCode(), shadowDevices.getResultIntent());

        // Done when the board has received a frame of type 7, DataModel is in the read-data state
        // and its sensors match the board's.
        idleUntil(() -> board.getReceivedTypes().contains(7)
                && DataModel.sharedInstance().devicesState == DataModel.ENUM_DEVICES_READ_DATA
                && holdsBoardSensors(board));
    }

    /** True when DataModel holds each sensor of the board's config, with the value the board last sent. */
    private static boolean holdsBoardSensors(NocBoardStandIn board) {
        // Null until the app has read the board's config.
        List<SensorModel> held = DataModel.sharedInstance().allSensorsModelList;
        if (held == null) {
            return false;
        }
        byte[] config = board.configPayload();
        int count = 0;
        // The config is read as 10-byte records; a trailing partial record is skipped, e.g. 45
        // bytes give 4 records.
        for (int i = 0; i + 10 <= config.length; i += 10) {
            SensorModel expected = SensorModel.initWithConfigData(Arrays.copyOfRange(config, i, i + 10));
            // Records that initWithConfigData rejects are neither checked nor counted.
            if (expected == null) {
                continue;
            }
            // the board sends no value for voice broadcast and OLED
            boolean sendsValue = expected.getSensorStyle() != SensorModel.ENUM_SENSOR_SPEECH
                    && expected.getSensorStyle() != SensorModel.ENUM_SENSOR_OLED;
            // The value is looked up by the record's first byte and compared as a decimal string,
            // e.g. 235 becomes "235".
            expected.setData(sendsValue ? String.valueOf(board.getValue(config[i])) : null);
            if (!holds(held, expected)) {
                return false;
            }
            count++;
        }
        // Equal counts mean DataModel holds no sensor beyond the board's.
        return held.size() == count;
    }

    private static boolean holds(List<SensorModel> held, SensorModel expected) {
        for (SensorModel sensor : held) {
            if (sensor.getPort() == expected.getPort() && sensor.getSensorStyle() == expected.getSensorStyle()
                    && expected.getSensorData().equals(sensor.getSensorData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Robolectric keeps the app's statics between the tests of one class; this drops the DataModel
     * singleton, as a new app process would (call it in @Before).
     */
    public static void newProcess() {
        try {
            // Reaches DataModel's private static field "instance" by name; renaming it makes this
            // fail with an AssertionError.
            java.lang.reflect.Field instance = DataModel.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null receiver, as the field is static.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of the device with that name in DevicesPageActivity's list. */
    public static void pick(DevicesPageActivity devices, String name) {
        ListView list = devices.findViewById(R.id.devices_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows hold device names, so the adapter item is compared as a string.
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Goes through the list's item listener as a real tap does; getView supplies a row
                // view for it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("board not listed: " + name);
    }

    /**
     * Runs the main looper, waiting each time for the app's threads to finish, until the condition
     * holds, at most 10 s.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        // The deadline is checked only after the condition, so the condition is always tested at
        // least once.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                stepAndJoin();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app and the board");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown unchanged so the timeout message stays; other exceptions from the condition
            // are wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a short while, waiting each time for the app's threads to finish. */
    public static void settle() {
        // About 300 ms of wall time, each round running 20 ms of looper time, plus one last round.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            stepAndJoin();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        stepAndJoin();
    }

    /**
     * Runs step(), then waits until the threads that the app started in it have ended. As the board's
     * radio delay is longer than a step, the app has handled a frame before the board's answer to it
     * arrives, as on a device. The app's own threads are those of new Thread(…), named Thread-N; its
     * Timers run for ever and are left alone.
     */
    private static void stepAndJoin() {
        // Threads alive before the step are taken as not started by it and are not joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        step();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    // Waits at most 10 s for each; a thread still running after that is left
                    // alone.
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Runs the main looper 20 ms on. Unlike idle(), this also gets past a pending frame, which holds
     * back every other message while ShadowChoreographer is paused (as tests that show the data tab
     * need: its dashboard spins for ever).
     */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
