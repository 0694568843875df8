package com.selvovia.iot_innovation_2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: boots MainActivity under Robolectric (the host), selects each of the four tabs in turn and
 * saves a screenshot of each under target/screenshots. One board stand-in is in Bluetooth range. Not part of the test run (its name matches no
 * test pattern); README: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // the data tab's dashboard spins without end
        // The board is in range before MainActivity is built, so it is there from the app's first
        // look.
        new NocBoardStandIn("NOC-0001").addSensor(1, 1, "温度", 235).addSensor(2, 2, "湿度", 456)
                .addSensor(3, 3, "光照", 320).addSensor(4, 15, "继电器").putInRange();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs and names are paired by index and must stay the same length; files come out as
        // 1-home.png to 4-setting.png.
        int[] tabs = {R.id.tab_bar_item_home, R.id.tab_bar_item_data, R.id.tab_bar_item_smart, R.id.tab_bar_item_setting};
        String[] names = {"home", "data", "smart", "setting"};
        // The screenshots.dir system property overrides the folder.
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) activity.findViewById(tabs[i])).setChecked(true);
            // 100 ms of main-looper time lets the tab switch's messages run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = activity.getWindow().getDecorView();
            // the paused Choreographer runs no layout pass of its own: lay the window out before drawing it
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Forces the window to the full screen: w411dp at xxhdpi (3x) gives 1233 px, h891dp
            // gives 2673 px.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, (i + 1) + "-" + names[i] + ".png");
            // The stream is closed even if compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }
}
