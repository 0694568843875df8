/*
 * Feeds a temperature reading through the app's sampling timer, then opens the curve page from the
 * Data tab and checks the minute and hour curves. The test waits in real time until DataModel's
 * minute samples end with the temperature's value. Only then does it pause the choreographer,
 * switch tabs and press the graph button. The intent that button produces is used to build
 * CurvePageActivity by hand. Each curve is checked and saved as a PNG under the screenshots
 * directory.
 */
package com.selvovia.iot_innovation_2.DataModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.DataModule.CurvePage.Controller.CurvePageActivity;
import com.selvovia.iot_innovation_2.DataModule.CurvePage.View.CurveLayout;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalNavTitleView;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * NATIVE graphics makes root.draw produce real pixels, so the saved screenshots show the page as
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CurvePageTest {

    /**
     * The directory comes from the screenshots.dir system property, defaulting to
     * target/screenshots. The root must already be laid out, because createBitmap rejects a zero
     * width or height. PNG ignores the quality value of 100.
     */
    private static void screenshot(View root, String name) throws Exception {
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns the first Button among the input layout's direct children, taken to be the graph
     * button.
     */
    private static Button graphButton(MainActivity main) {
        ViewGroup layout = main.findViewById(R.id.input_data_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) return (Button) layout.getChildAt(i);
        }
        throw new AssertionError("no graph button");
    }

    @Before
    public void newProcess() {
        BoardTestSupport.newProcess();
    }

    @Test
    public void graphButtonShowsSelectedSensorCurve() throws Exception {
        // A raw value of 235 is expected to show as "23.5" in the minute samples below, one
        // decimal place from the integer.
        NocBoardStandIn board = new NocBoardStandIn("NOC-CURVE")
                .addSensor(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度", 235)
                .addSensor(2, SensorModel.ENUM_SENSOR_HUMIDITY, "湿度", 456)
                .putInRange();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoardTestSupport.connect(main, board);

        // the settings page's timer keeps a minute sample every 10 s (real time)
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            List<List> curves = DataModel.sharedInstance().getCurveNumbersList();
            // Element 0 of the curves list is the minute list. Each sample is a list whose first
            // entry is the temperature's text.
            List<List> minute = curves == null ? null : curves.get(0);
            if (minute != null && minute.size() > 0 && "23.5".equals(minute.get(minute.size() - 1).get(0))) break;
            // Fails once 30 s have passed without a "23.5" sample. With 10 s sampling, that allows
            // about three timer ticks.
            assertTrue("no minute sample", System.currentTimeMillis() < end);
            BoardTestSupport.settle();
        }

        // frames only as the clock moves: the input page's dashboard spins for ever, and drawn for
        // real (NATIVE) each frame would ask for the next one within the same idle()
        ShadowChoreographer.setPaused(true);
        ((RadioButton) main.findViewById(R.id.tab_bar_item_data)).performClick();
        shadowOf(getMainLooper()).idle();
        graphButton(main).performClick();
        // Robolectric records the started activity instead of launching it, so its intent is
        // checked and used to build the page by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CurvePageActivity.class.getName(), intent.getComponent().getClassName());
        CurvePageActivity page = Robolectric.buildActivity(CurvePageActivity.class, intent).setup().get();
        // Moves the fake clock 1 s so the paused choreographer draws the new page's frames.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // last minute: the temperature (the selected sensor), lead-in 0, its value, the value repeated
        CurveLayout minuteLayout = page.findViewById(R.id.curve_minute_layout);
        CurveLayout hourLayout = page.findViewById(R.id.curve_hour_layout);
        assertEquals(View.VISIBLE, minuteLayout.getVisibility());
        assertTrue(minuteLayout.numbersList.contains("23.5"));
        // The minute curve's horizontal unit is expected to be 10.
        assertEquals(10f, minuteLayout.horizontalUnitNumber, 0f);
        screenshot(page.getWindow().getDecorView(), "curve-minute.png");

        // tap 最近一小时: no hourly sample yet, so the flat line
        GlobalNavTitleView navTitleView = page.findViewById(R.id.curve_nav_title_view);
        // Child 1 of the nav title is the 最近一小时 tab. Its left and top are relative to
        // navTitleView, the same frame the touch event uses.
        View hourButton = navTitleView.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, 5 px inside the tab, and that alone switches curves.
        navTitleView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hourButton.getLeft() + 5, hourButton.getTop() + 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, hourLayout.getVisibility());
        assertEquals(View.INVISIBLE, minuteLayout.getVisibility());
        // With no hourly sample yet, the hour curve holds two zeros, which draws a flat line.
        assertEquals(Arrays.asList("0", "0"), hourLayout.numbersList);
        screenshot(page.getWindow().getDecorView(), "curve-hour.png");

        // The back button finishes the page, and isFinishing confirms it.
        page.findViewById(R.id.curve_nav_back_button).performClick();
        assertTrue(page.isFinishing());
    }
}
