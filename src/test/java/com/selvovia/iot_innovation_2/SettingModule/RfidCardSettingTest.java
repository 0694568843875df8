/*
 * Robolectric test of the RFID card settings page: adding cards with checks for an empty or
 * duplicate number, renaming and deleting them, keeping them across a restart, and showing a
 * card's title when the board's RFID sensor reads its number. The helpers drive the page the way a
 * user would: openRfidSetting follows the settings list's third entry, addCard fills the add
 * dialog's two fields and confirms, tapCard opens the dialog for one row, and listed turns every
 * adapter row into a "title number;" string. Helpers that click or read dialogs go through the
 * most recent alert dialog, so each must be called right after the step that opens it.
 * BoardTestSupport.newProcess runs before every test.
 */
package com.selvovia.iot_innovation_2.SettingModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Controller.RfidCardSettingPageActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class RfidCardSettingTest {

    // Settings › RFID卡设置, followed from the settings tab
    private static RfidCardSettingPageActivity openRfidSetting(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).performClick();
        // Idling runs the work the tab click posted, so the settings list items exist before they
        // are clicked.
        shadowOf(getMainLooper()).idle();
        // Item 2 of the settings list opens the RFID card page; the tap only records the intent,
        // which is turned into an activity by hand below.
        main.findViewById(R.id.setting_page_list_view_item_2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RfidCardSettingPageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RfidCardSettingPageActivity.class, intent).setup().get();
    }

    private static void tapDialogButton(AlertDialog dialog, int which) {
        // Clicking the button runs its listener; idling then runs any work the listener posted
        // before the caller checks the result.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void addCard(RfidCardSettingPageActivity page, String number, String title) {
        page.findViewById(R.id.rfid_setting_nav_add_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog's custom view is a LinearLayout whose first child is the card-number
        // field and whose second child is the title field.
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) layout.getChildAt(0)).setText(number);
        ((EditText) layout.getChildAt(1)).setText(title);
        tapDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static AlertDialog tapCard(RfidCardSettingPageActivity page, int position) {
        ListView listView = page.findViewById(R.id.rfid_setting_list_view);
        // performItemClick with a null view still calls the list's item click listener with the
        // position, and that is enough to open the card's dialog.
        listView.performItemClick(null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String lastMessage() {
        // Reads the message of the most recent alert, so a check made after a step that shows no
        // new alert would read an older message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String listed(RfidCardSettingPageActivity page) {
        ListView listView = page.findViewById(R.id.rfid_setting_list_view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter instead of reading laid-out children, so
            // rows outside the visible area are included too.
            View cell = listView.getAdapter().getView(i, null, listView);
            // Each entry is the title, a space, the number as the row displays it, and a
            // semicolon, which keeps the whole list in a single comparable string.
            text.append(((TextView) cell.findViewById(R.id.rfid_card_title_text_view)).getText())
                    .append(' ').append(((TextView) cell.findViewById(R.id.rfid_card_number_text_view)).getText()).append(';');
        }
        return text.toString();
    }

    @Before
    public void newProcess() {
        // Runs before each test so that the cards saved by one test are not seen by the next.
        BoardTestSupport.newProcess();
    }

    @Test
    public void cardsAreKeptInTheProjectAndNameTheBoardsCard() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RfidCardSettingPageActivity page = openRfidSetting(controller.get());

        // An empty card number is refused with its own alert; nothing is added.
        addCard(page, "", "空卡");
        assertEquals("卡号不能为空！", lastMessage());
        addCard(page, "20001333", "小明");
        addCard(page, "31243221", "小红");
        // A number that is already listed is refused even though the title is different.
        addCard(page, "20001333", "小刚");
        assertEquals("该卡号已存在！", lastMessage());

        // Row 0 is the first card added, 20001333; its edit dialog's view is a single EditText
        // holding the title.
        AlertDialog edit = tapCard(page, 0);
        ((EditText) shadowOf(edit).getView()).setText("小刚");
        tapDialogButton(edit, DialogInterface.BUTTON_POSITIVE);
        // The neutral button of row 1, card 31243221, deletes it, leaving only the renamed card.
        tapDialogButton(tapCard(page, 1), DialogInterface.BUTTON_NEUTRAL);
        // The listed number is zero-padded and split into groups of four: here 20001333 is shown
        // as 0020 0013 33.
        assertEquals("小刚 0020 0013 33;", listed(page));
        page.finish();

        // restart: the project is read again from its file
        controller.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = openRfidSetting(main);
        assertEquals("小刚 0020 0013 33;", listed(page));
        page.finish();

        // the board's RFID sensor reads the listed card: 输入数据 shows its title
        NocBoardStandIn board = new NocBoardStandIn("NOC-RFID")
                .addSensor(1, SensorModel.ENUM_SENSOR_RFID, "RFID", 20001333)
                .putInRange();
        BoardTestSupport.connect(main, board);
        ShadowChoreographer.setPaused(true);   // frames only as the clock moves: the dashboard spins for ever
        ((RadioButton) main.findViewById(R.id.tab_bar_item_data)).performClick();
        shadowOf(getMainLooper()).idle();
        ListView inputList = main.findViewById(R.id.input_data_list_view);
        ListAdapter adapter = inputList.getAdapter();
        View rfidCell = adapter.getView(1, null, inputList);   // row 0 is the dashboard header
        // The row shows the stored title for the number the sensor reports, instead of the raw
        // number.
        assertEquals("小刚", ((TextView) rfidCell.findViewById(R.id.rfid_name_text_view)).getText().toString());
    }
}
