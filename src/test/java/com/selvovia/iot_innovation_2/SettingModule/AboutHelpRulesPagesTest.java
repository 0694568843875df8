/*
 * Walks the settings pages with a connected board. About shows the hardware version the board
 * reported, and its help button opens a help page that contains each intro in
 * help_intro_control_types. The rules item opens the rules text. In the smart tab's help mode,
 * tapping one block of the module list opens help for that block type only. open takes the next
 * started intent, checks the class it targets and builds that activity from the intent, so each
 * page is launched from the very intent the app sent.
 */
package com.selvovia.iot_innovation_2.SettingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.AboutMePage.AboutMePage.Controller.AboutMePageActivity;
import com.selvovia.iot_innovation_2.SettingModule.AboutMePage.HelpIntroPage.Controller.HelpIntroPageActivity;
import com.selvovia.iot_innovation_2.SettingModule.RulesOfGamePage.Controller.RulesOfGamePageActivity;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.AddControl.VPAddControlListView;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class AboutHelpRulesPagesTest {

    @Before
    public void newProcess() {
        BoardTestSupport.newProcess();
    }

    @Test
    public void aboutShowsBoardVersionHelpShowsBlockTypesRulesOpen() {
        // A board reporting hardware version "NOC V2.3" with a single temperature sensor on port
        // 1.
        NocBoardStandIn board = new NocBoardStandIn("NOC-TEST").setHardwareVersion("NOC V2.3")
                .addSensor(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度", 235).putInRange();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoardTestSupport.connect(main, board);
        // The intro array is read once and used both for the full help page and for the
        // single-block check at the end.
        String[] intros = main.getResources().getStringArray(R.array.help_intro_control_types);

        // 关于我们: the version the board sent (frame 21), and its link to the help for every block type
        main.findViewById(R.id.setting_page_list_view_item_4).performClick();
        AboutMePageActivity about = open(main, AboutMePageActivity.class);
        // The page shows the reported version after its label, so the expected text is the label
        // plus "NOC V2.3".
        assertEquals("硬件版本：NOC V2.3", text(about, R.id.about_me_hardware_version_text_view));
        about.findViewById(R.id.about_me_help_button).performClick();
        String allHelp = text(open(about, HelpIntroPageActivity.class), R.id.help_intro_text_view);
        // Every intro has to appear somewhere in the one help text, and the intro itself is passed
        // as the failure message.
        for (String intro : intros) {
            assertTrue(intro, allHelp.contains(intro));
        }

        // 游戏规则
        main.findViewById(R.id.setting_page_list_view_item_3).performClick();
        assertEquals(main.getString(R.string.rules_of_game_text), text(open(main, RulesOfGamePageActivity.class), R.id.rules_of_game_text_view));

        // smart tab, help mode, first block of the module list: only its entry
        ((RadioButton) main.findViewById(R.id.tab_bar_item_smart)).setChecked(true);
        BoardTestSupport.settle();
        // Menu, module and then the left-top button, in this order, before the pop-up is looked
        // for.
        main.findViewById(R.id.btn_vp_menu).performClick();
        main.findViewById(R.id.btn_vp_module).performClick();
        main.findViewById(R.id.btn_vp_left_top).performClick();
        BoardTestSupport.settle();
        ViewGroup popUp = main.findViewById(R.id.vp_pop_up_layout);
        ListView list = null;
        // Takes the last child of the pop-up that is a VPAddControlListView; if there is none,
        // list stays null and the item click below throws NullPointerException.
        for (int i = 0; i < popUp.getChildCount(); i++) {
            if (popUp.getChildAt(i) instanceof VPAddControlListView) list = (ListView) popUp.getChildAt(i);
        }
        // getChildAt counts only the rows laid out, so the child for adapter position 1 is at
        // index 1 minus the first visible position: index 1 when row 0 is at the top.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
        // peek leaves the intent in the queue, so open on the next lines can still take it and
        // build the help page from it.
        Intent helpIntent = shadowOf(main).peekNextStartedActivity();
        int style = VPTools.controlTypeStrToStyle(helpIntent.getStringExtra("controlType"));
        // Styles start at 1, so a block of style 3 is expected to show its title, a newline, then
        // intros[2].
        assertEquals(VPTools.controlTypeToTitle(style) + "\n" + intros[style - 1],
                text(open(main, HelpIntroPageActivity.class), R.id.help_intro_text_view));
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call uses up one launch
     * and fails on the class check if a different page was started.
     */
    private static <T extends Activity> T open(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
