/*
 * Robolectric tests drive MainActivity through its tab radio buttons and its lifecycle. They check
 * that the home banner gives way to the data tab, and that the data tab's input page exists once
 * after the activity is saved and rebuilt. They check that the input list's adapter is notified
 * only while the activity is started, and that recreation reuses the tab fragments and cancels the
 * old settings tab's timer. Three tests pause the Choreographer, and all of them idle the main
 * looper before asserting. The last test reads the private fields fragmentsList and
 * saveCurveDataTimer by reflection, so renaming either breaks it.
 */
package com.selvovia.iot_innovation_2.HomeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.noc2017.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeTabAndSwitchesTabs() {
        ShadowChoreographer.setPaused(true); // the data tab's dashboard spins without end
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by 100 ms and runs whatever is due, so work posted
        // during setup has run before isShown is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // isShown is true only if the view and every ancestor are visible, which is why the same
        // call turns false once the home tab is hidden.
        assertTrue(activity.findViewById(R.id.banner).isShown());

        ((RadioButton) activity.findViewById(R.id.tab_bar_item_data)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Checking the radio button alone is not enough; the looper must advance again before the
        // data tab's views are attached and visible.
        assertTrue(activity.findViewById(R.id.data_nav_title_View).isShown());
        assertFalse(activity.findViewById(R.id.banner).isShown());
    }

    /**
     * Checks the data tab and lets 100 ms of main-looper time pass, then returns the same activity
     * so callers can chain a lookup on it.
     */
    private static MainActivity showDataTab(MainActivity activity) {
        ((RadioButton) activity.findViewById(R.id.tab_bar_item_data)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Depth-first count of the view and all its descendants whose id equals id; for example, a
     * decor view holding two inflated input pages would give 2.
     */
    private static int countViews(View view, int id) {
        int count = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countViews(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return count;
    }

    /**
     * The data tab is shown before saving, so the Bundle describes that state; the rebuilt
     * activity shows the data tab again, and a second attached input page would make the count 2
     * instead of 1.
     */
    @Test
    public void dataTabKeepsOneInputPageAfterRecreation() {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        showDataTab(controller.get());
        Bundle state = new Bundle();   // recreated, as on a rotation
        // State is saved while still resumed, then the activity is taken down in lifecycle order
        // before a new one is built from that Bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity activity = showDataTab(Robolectric.buildActivity(MainActivity.class).setup(state).get());
        assertEquals(1, countViews(activity.getWindow().getDecorView(), R.id.input_data_layout));
    }

    @Test
    public void dataTabRefreshesOnlyWhileOnScreen() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = showDataTab(controller.get()).findViewById(R.id.input_data_list_view);
        // A one-element array because the anonymous observer can only capture effectively final
        // locals; the element itself is the counter.
        int[] refreshes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Stopping and then idling lets notifications queued before the stop run, and the reset on
        // the next line discards them so only later changes count.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        refreshes[0] = 0;
        Thread.sleep(1500);   // the refresh timer ticks each second in real time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // While stopped, 1.5 s of wall-clock time, enough for at least one real tick, must bring
        // no onChanged call.
        assertEquals(0, refreshes[0]);
        // After start and resume, the same wait must bring at least one notification, so the
        // refresh is tied to being on screen.
        controller.start().resume();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(refreshes[0] > 0);
    }

    // Recreated (as on rotation): the tabs it had are reused, only the chosen one shows, and the old
    // settings tab's curve timer stops with it.
    @Test
    public void recreationKeepsOneTabShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) controller.get().findViewById(R.id.tab_bar_item_setting)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 is taken to be the settings fragment, the tab selected just above.
        List<Fragment> tabs = ReflectionHelpers.getField(controller.get(), "fragmentsList");
        // The timer is captured before recreation so the assertion below tests the old fragment's
        // timer, not the new one's.
        Timer curveTimer = ReflectionHelpers.getField(tabs.get(3), "saveCurveDataTimer");

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = controller.get().findViewById(R.id.main_ragment_container);
        // The container holds exactly two views, one for each tab opened so far, and the first
        // one, added at startup, is hidden.
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        assertTrue(controller.get().findViewById(R.id.setting_bluetooth_switch).isShown());
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // so this proves the old timer was cancelled during recreation.
        assertThrows(IllegalStateException.class, () -> curveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));                                         // cancelled
    }
}
