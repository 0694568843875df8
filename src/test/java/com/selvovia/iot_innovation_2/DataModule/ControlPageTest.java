package com.selvovia.iot_innovation_2.DataModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageDataSendListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageMotorListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageSelectSendListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageSteeringGearListViewCell;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalNavTitleView;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The tall screen gives all eleven rows room to be laid out at once. cells() depends on that,
 * because a ListView only has child views for rows on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ControlPageTest {

    /**
     * Both fields are set by openControlPage, and board is read later by tapAndReceive and the
     * tests.
     */
    private MainActivity main;
    private NocBoardStandIn board;

    /**
     * Runs before every test, so each one gets BoardTestSupport.newProcess's setup before building
     * its own board and activity.
     */
    @Before
    public void newProcess() {
        BoardTestSupport.newProcess();
    }

    // a board with one sensor of each output kind, connected, and Data › 控制输出 shown
    private ListView openControlPage() {
        // Ports 1 to 6 in this order, which the tests use as port bytes: relay 1, motor 2,
        // steering gear 3, speech 4, OLED 5 and RGB LED 6.
        board = new NocBoardStandIn("NOC-CTRL")
                .addSensor(1, SensorModel.ENUM_SENSOR_RELAY, "继电器")
                .addSensor(2, SensorModel.ENUM_SENSOR_MOTOR, "马达")
                .addSensor(3, SensorModel.ENUM_SENSOR_STEERING_GEAR, "舵机")
                .addSensor(4, SensorModel.ENUM_SENSOR_SPEECH, "语音播报")
                .addSensor(5, SensorModel.ENUM_SENSOR_OLED, "OLED")
                .addSensor(6, SensorModel.ENUM_SENSOR_RGB_LED, "三色LED")
                .putInRange();
        // setup() takes the activity through create, start and resume, so its views exist before
        // connect.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Connects only after the activity exists, since connect takes main.
        BoardTestSupport.connect(main, board);
        // frames only as the clock moves: the input page's dashboard spins for ever
        ShadowChoreographer.setPaused(true);
        ((RadioButton) main.findViewById(R.id.tab_bar_item_data)).performClick();
        // Runs the tab switch's queued work so the data page's nav title exists before index 1 is
        // selected.
        shadowOf(getMainLooper()).idle();
        ((GlobalNavTitleView) main.findViewById(R.id.data_nav_title_View)).setSelectIndex(1);
        // Polls for up to 50 steps of 100 ms, 5 s of the fake clock. The clock has to move because
        // the paused choreographer only draws frames as time passes.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));   // until the page is added and laid out
            ListView list = main.findViewById(R.id.control_list_view);
            // The list view can exist before the adapter's rows are laid out, so both null and
            // zero children mean "keep waiting".
            if (list != null && list.getChildCount() > 0) {
                // Drops any frames sent while connecting or opening, so the first tap's
                // lastReceived can only be its own frame.
                board.clearReceivedFrames();
                return list;
            }
        }
        throw new AssertionError("control page not shown");
    }

    // the shown rows that are sensor cells, in list order
    private static List<View> cells(ListView list) {
        // Filtering by ViewGroup skips the divider rows, which are not ViewGroups, and keeps only
        // sensor cells.
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }

    // taps and waits for the board to get a frame of that type
    private byte[] tapAndReceive(View view, int type) {
        // Clearing first stops lastReceived from returning an earlier frame of the same type, such
        // as the relay's first toggle.
        board.clearReceivedFrames();
        view.performClick();
        // Waits for both the frame and the end of sending, so a frame still arriving cannot leak
        // into the next tap.
        BoardTestSupport.idleUntil(() -> board.lastReceived(type) != null && !board.isSending());
        return board.lastReceived(type);
    }

    /**
     * Builds the expected text body: port byte, style byte, then the text in GB2312. Two Chinese
     * characters take 2 bytes each, so "欢迎光临" gives 2 + 8 = 10 bytes. write(int) keeps only the
     * low 8 bits.
     */
    private static byte[] gb2312(int port, int style, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(port);
        out.write(style);
        out.write(text.getBytes("GB2312"));
        return out.toByteArray();
    }

    @Test
    public void everyOutputRowSendsItsFrame() throws Exception {
        ListView list = openControlPage();
        // groups: switch | motor | steering gear | text send | choice send, each followed by a divider row
        assertEquals(11, list.getAdapter().getCount());
        List<View> cells = cells(list);
        assertEquals(6, cells.size());
        // Each cast fails if the rows' order or kinds change, so these lines also check the
        // grouping.
        ControlPageListViewCell relay = (ControlPageListViewCell) cells.get(0);
        ControlPageMotorListViewCell motor = (ControlPageMotorListViewCell) cells.get(1);
        ControlPageSteeringGearListViewCell steeringGear = (ControlPageSteeringGearListViewCell) cells.get(2);
        ControlPageDataSendListViewCell speech = (ControlPageDataSendListViewCell) cells.get(3);
        ControlPageDataSendListViewCell oled = (ControlPageDataSendListViewCell) cells.get(4);
        ControlPageSelectSendListViewCell rgbLed = (ControlPageSelectSendListViewCell) cells.get(5);

        // switch: 1 then 0
        assertArrayEquals(NocBoardStandIn.frame(2, new byte[]{1, 15, 1}), tapAndReceive(relay.findViewById(R.id.sensor_number_switch), 2));
        assertArrayEquals(NocBoardStandIn.frame(2, new byte[]{1, 15, 0}), tapAndReceive(relay.findViewById(R.id.sensor_number_switch), 2));

        // motor: direction and speed
        ((EditText) motor.findViewById(R.id.sensor_number_edit_text)).setText("120");
        // No direction tap yet, so the direction byte is 1, followed by the speed 120.
        assertArrayEquals(NocBoardStandIn.frame(3, new byte[]{2, 16, 1, 120}), tapAndReceive(motor.findViewById(R.id.sensor_send_button), 3));

        // steering gear: one frame per channel
        ((EditText) steeringGear.findViewById(R.id.sensor_s1_edit_text)).setText("90");
        ((EditText) steeringGear.findViewById(R.id.sensor_s2_edit_text)).setText("45");
        // tapAndReceive would stop at the first type-3 frame, so this waits until both channel
        // frames have arrived.
        board.clearReceivedFrames();
        steeringGear.findViewById(R.id.sensor_send_button).performClick();
        BoardTestSupport.idleUntil(() -> board.getReceivedFrames().size() == 2 && !board.isSending());
        assertArrayEquals(NocBoardStandIn.frame(3, new byte[]{3, 17, 1, 90}), board.getReceivedFrames().get(0));
        assertArrayEquals(NocBoardStandIn.frame(3, new byte[]{3, 17, 2, 45}), board.getReceivedFrames().get(1));

        // text: GB2312 for voice broadcast and OLED
        ((EditText) speech.findViewById(R.id.sensor_number_edit_text)).setText("欢迎光临");
        // Both text kinds use frame type 33. Only the port and the second byte differ: 4 and 21
        // for speech, 5 and 26 for OLED.
        assertArrayEquals(NocBoardStandIn.frame(33, gb2312(4, 21, "欢迎光临")), tapAndReceive(speech.findViewById(R.id.sensor_send_button), 33));
        ((EditText) oled.findViewById(R.id.sensor_number_edit_text)).setText("NOC 2017");
        assertArrayEquals(NocBoardStandIn.frame(33, gb2312(5, 26, "NOC 2017")), tapAndReceive(oled.findViewById(R.id.sensor_send_button), 33));

        // choice: the action sheet offers the style's choices from control-config; the picked one shows and is sent
        Button select = rgbLed.findViewById(R.id.sensor_select_button);
        // 关闭 is the label shown before any choice is made.
        assertEquals("关闭", select.getText().toString());
        select.performClick();
        // Lets the action sheet's views be added to the window before they are searched.
        shadowOf(getMainLooper()).idle();
        Button red = findButton(main.getWindow().getDecorView(), "红");
        // The parent of 红 holds all the choices plus 取消, in this order, and every child must be a
        // Button for buttonTitles.
        assertEquals(List.of("红", "绿", "蓝", "关闭", "取消"), buttonTitles((ViewGroup) red.getParent()));
        // Picking 红 sends port 6 and a choice byte of 1 as a type-2 frame, and the button then
        // shows 红.
        assertArrayEquals(NocBoardStandIn.frame(2, new byte[]{6, 20, 1}), tapAndReceive(red, 2));
        assertEquals("红", select.getText().toString());
    }

    /**
     * Checks the motor's direction byte at both a large speed and zero, and that an empty text
     * field sends nothing.
     */
    @Test
    public void sendControlEncodingRules() throws Exception {
        ListView list = openControlPage();
        List<View> cells = cells(list);
        ControlPageMotorListViewCell motor = (ControlPageMotorListViewCell) cells.get(1);
        ControlPageDataSendListViewCell speech = (ControlPageDataSendListViewCell) cells.get(3);

        // direction byte: 1 forward, 2 backward, and 2 for zero; the speed byte is the magnitude
        EditText speed = motor.findViewById(R.id.sensor_number_edit_text);
        // 254 does not fit a signed Java byte, so the expected array casts it, giving the bit
        // pattern 0xFE.
        speed.setText("254");
        // One direction tap switches to backward, so the direction byte becomes 2.
        motor.findViewById(R.id.sensor_direction_button).performClick();
        assertArrayEquals(NocBoardStandIn.frame(3, new byte[]{2, 16, 2, (byte) 254}), tapAndReceive(motor.findViewById(R.id.sensor_send_button), 3));
        speed.setText("0");
        // A second tap changes direction again. With speed 0, though, the expected direction byte
        // is still 2, so zero always sends 2.
        motor.findViewById(R.id.sensor_direction_button).performClick();
        assertArrayEquals(NocBoardStandIn.frame(3, new byte[]{2, 16, 2, 0}), tapAndReceive(motor.findViewById(R.id.sensor_send_button), 3));

        // an empty text sends nothing
        board.clearReceivedFrames();
        // settle is used instead of tapAndReceive because no frame is expected, and idleUntil
        // would wait for one that never comes.
        speech.findViewById(R.id.sensor_send_button).performClick();
        BoardTestSupport.settle();
        assertTrue(board.getReceivedFrames().isEmpty());
    }

    /**
     * Only the second angle is filled in. Exactly one frame, for channel 2 with 45, shows that an
     * empty first channel is skipped.
     */
    @Test
    public void steeringGearSendsTheSecondAngleOnTheSecondChannel() {
        View steeringGear = cells(openControlPage()).get(2);
        ((EditText) steeringGear.findViewById(R.id.sensor_s2_edit_text)).setText("45");
        assertArrayEquals(NocBoardStandIn.frame(3, new byte[]{3, 17, 2, 45}), tapAndReceive(steeringGear.findViewById(R.id.sensor_send_button), 3));
        // Checked after tapAndReceive's wait, which also waits for the board to stop receiving, so
        // a late first-channel frame would be counted.
        assertEquals(1, board.getReceivedFrames().size());
    }

    @Test
    public void oledFieldTakesTextFromTheKeyboard() {
        EditText oled = cells(openControlPage()).get(4).findViewById(R.id.sensor_number_edit_text);
        // Masking with TYPE_MASK_CLASS ignores flags such as multi-line and compares only the
        // input class.
        assertEquals(InputType.TYPE_CLASS_TEXT, oled.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /**
     * Searches depth-first in child order and returns the first Button whose text equals title, or
     * null when none matches.
     */
    private static Button findButton(View view, String title) {
        if (view instanceof Button && title.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), title);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Casts every child to Button, so any other child view in the panel throws ClassCastException.
     */
    private static List<String> buttonTitles(ViewGroup panel) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            titles.add(((Button) panel.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
