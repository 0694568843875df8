package com.selvovia.iot_innovation_2.SmartControlModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualProgrammingTest {

    @Test
    public void newProjectShowsMainBoard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.tab_bar_item_smart)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        VPProjectModel p = VPService.sharedInstance().getPModel();
        assertEquals(1, p.controlsList.size());
        VPProjectControlModel main = p.controlsList.get(0);
        View mainView = activity.findViewById(R.id.vp_om_scroll_view).findViewWithTag(VPProjectControlModel.ControlViewTag(main.getCId()));
        assertNotNull(mainView);
        System.out.println("main viewFrame " + main.viewFrame + " view " + mainView.getLeft() + "," + mainView.getTop() + " " + mainView.getWidth() + "x" + mainView.getHeight());
    }
}
