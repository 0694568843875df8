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
import com.selvovia.iot_innovation_2.SettingModule.DevicesPage.Controller.DevicesPageActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the user does to connect a board, done from a started MainActivity. */
public final class BoardTestSupport {

    private BoardTestSupport() {
    }

    /**
     * Grants the location permission, opens the settings tab, turns its Bluetooth switch on, picks
     * the board in DevicesPageActivity, hands result 1 back and waits until the app has parsed the
     * board's config and its first data frame. The board must be in range (putInRange()).
     */
    public static void connect(Activity mainActivity, NocBoardStandIn board) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        ((RadioButton) mainActivity.findViewById(R.id.tab_bar_item_setting)).performClick();
        step();
        mainActivity.findViewById(R.id.setting_bluetooth_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ShadowActivity shadowMain = shadowOf(mainActivity);
        Intent devicesIntent = shadowMain.getNextStartedActivity();
        assertEquals(DevicesPageActivity.class.getName(), devicesIntent.getComponent().getClassName());
        DevicesPageActivity devices = Robolectric.buildActivity(DevicesPageActivity.class, devicesIntent).setup().get();
        pick(devices, board.getName());
        ShadowActivity shadowDevices = shadowOf(devices);
        assertTrue(devices.isFinishing());
        shadowMain.receiveResult(devicesIntent, shadowDevices.getResultCode(), shadowDevices.getResultIntent());

        idleUntil(() -> board.getReceivedTypes().contains(7) && !board.isSending()
                && DataModel.sharedInstance().devicesState == DataModel.ENUM_DEVICES_READ_DATA);
        settle();
    }

    /**
     * Robolectric keeps the app's statics between the tests of one class; this drops the DataModel
     * singleton, as a new app process would (call it in @Before).
     */
    public static void newProcess() {
        try {
            java.lang.reflect.Field instance = DataModel.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of the device with that name in DevicesPageActivity's list. */
    public static void pick(DevicesPageActivity devices, String name) {
        ListView list = devices.findViewById(R.id.devices_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("board not listed: " + name);
    }

    /** Runs the main looper (and lets the app's threads work) until the condition holds, at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                step();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app and the board");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a short while, so the app's threads finish what they started. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        step();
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
