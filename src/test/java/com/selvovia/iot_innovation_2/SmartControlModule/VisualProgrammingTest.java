/*
 * Robolectric tests of the smart tab's visual-programming editor, run on an 800 by 1280 dp screen
 * at mdpi, where one dp is one pixel, so the coordinates in the tests are pixels. Each test starts
 * MainActivity through start, which stores the controller, the activity and the editor's scroll
 * view in fields that every gesture helper uses; tap and move turn canvas coordinates into
 * MotionEvents on that scroll view by subtracting its current scroll offset. Blocks are found
 * through their models: bodyCenter and xpxsCenter add the block's viewFrame origin to its body
 * frame or connector frame. Edits go through the pop-up lists that popUpChild finds. Most steps
 * end with idle, so posted work runs before the next assertion.
 */
package com.selvovia.iot_innovation_2.SmartControlModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.AboutMePage.HelpIntroPage.Controller.HelpIntroPageActivity;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.AddControl.VPAddControlListView;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlButtonTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlInputTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlListView;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlSelectTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPProjectItemTableViewCell;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The smart tab's editor, driven as a user would: menu buttons, the add and edit lists, the action
 * sheet, taps and drags on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class VisualProgrammingTest {

    /**
     * Controller of the current main activity, kept so that tests can pause, resume or destroy it;
     * start replaces it every time it runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The editor's scroll view, which receives every synthetic touch; openSmartTab sets it, and
     * its scroll offset converts canvas coordinates into touch coordinates.
     */
    private View scroll;

    @Before
    public void newProcess() throws Exception {
        BoardTestSupport.newProcess();
        // VPService holds its shared object in a static field named instance; setting that field
        // to null drops the object left by a previous test or a previous simulated run, so its
        // state does not carry over.
        java.lang.reflect.Field instance = VPService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startShowsNewProjectWithMainBoard() {
        start();
        VPProjectModel project = project();
        assertEquals("项目 1", ((TextView) activity.findViewById(R.id.nav_bar_title)).getText().toString());
        // A new project holds only the main board block, whose xpxssList has eight entries.
        assertEquals(1, project.controlsList.size());
        VPProjectControlModel main = project.controlsList.get(0);
        assertEquals(VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN, main.controlTypeStyle);
        assertEquals(8, main.xpxssList.size());
        // A block's view is found on the canvas by the tag that ControlViewTag builds from the
        // block's id.
        View mainView = scroll.findViewWithTag(VPProjectControlModel.ControlViewTag(main.getCId()));
        assertTrue(mainView.isShown());
        // The view's width must equal the model's viewFrame width after truncation to int, which
        // shows the layout follows the model.
        assertEquals((int) main.viewFrame.width(), mainView.getWidth());
        assertTrue(new File(activity.getFilesDir(), "projects/project-1/project-1.json").exists());

        // With no board connected, sending only shows the alert asking to connect Bluetooth first.
        click(R.id.btn_vp_send_button);
        assertEquals("请先连接蓝牙！", latestDialogMessage());
    }

    @Test
    public void sendsConfigAndProgramToBoard() {
        NocBoardStandIn board = new NocBoardStandIn("NOC-VP")
                .addSensor(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度", 235).putInRange();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoardTestSupport.connect(activity, board);
        openSmartTab();
        // 1 号端口接温度；开始组件延时 2 秒
        VPProjectControlModel main = project().controlsList.get(0);
        // Tapping the main block's body selects it, and tapping its connector 1 then opens that
        // port's edit list.
        tap(bodyCenter(main));
        tap(xpxsCenter(main, 1));
        typeInput(0, "温度");
        // The menu button is pressed after each edit; the tests depend on it to apply the typed
        // values and close the edit list.
        click(R.id.btn_vp_menu);
        tap(bodyCenter(main));
        // Logic row 0 adds a start block; its second input field holds the delay in seconds.
        addFromList(R.id.btn_vp_logic, 0);
        typeInput(1, "2");
        click(R.id.btn_vp_menu);
        Button sendButton = activity.findViewById(R.id.btn_vp_send_button);
        // Before the board has received a configuration, the send button offers configuring first.
        assertEquals("配置", sendButton.getText().toString());

        sendButton.performClick();
        // idleUntil keeps driving the app until the data model reports the configuration as
        // validated; settle then runs once more before the alert is read.
        BoardTestSupport.idleUntil(() -> DataModel.sharedInstance().getIsValidationConfig());
        BoardTestSupport.settle();
        assertEquals("配置成功！", latestDialogMessage());
        // Ten bytes reached the board, and they are the same bytes that generateConfig produces
        // now.
        assertEquals(10, board.getWrittenConfig().length);
        assertArrayEquals(VPService.sharedInstance().generateConfig(), board.getWrittenConfig());
        // Once the configuration is accepted, the same button turns into the program send.
        assertEquals("发送", sendButton.getText().toString());

        sendButton.performClick();
        BoardTestSupport.idleUntil(() -> DataModel.sharedInstance().getIsValidationVP());
        BoardTestSupport.settle();
        assertEquals("可视化编程发送成功！", latestDialogMessage());
        assertArrayEquals(VPService.sharedInstance().compileProgram(), board.getProgram());
        // The start block's 2-second delay becomes its own line before the jump line.
        assertEquals("DELAY 2\nGO 1\n", new String(board.getProgram()));
    }

    @Test
    public void buildsProgramAndCompilesConfigAndProgram() throws Exception {
        buildIfProgram();
        byte[] config = VPService.sharedInstance().generateConfig();
        // Expected configuration: one ten-byte record per configured port, here ports 1 and 5.
        // Each record holds the port number, one code byte, and the name in GBK; the two Chinese
        // characters take four bytes, so the last four bytes of each record stay zero.
        byte[] expectedConfig = new byte[20];
        expectedConfig[0] = 1;
        expectedConfig[1] = 0x01;
        System.arraycopy("温度".getBytes("GBK"), 0, expectedConfig, 2, 4);
        expectedConfig[10] = 5;
        expectedConfig[11] = 0x0D;
        System.arraycopy("红灯".getBytes("GBK"), 0, expectedConfig, 12, 4);
        assertArrayEquals(expectedConfig, config);

        String program = new String(VPService.sharedInstance().compileProgram(), "GBK");
        // The compiled program is GBK text with one newline-terminated instruction per line.
        assertEquals("A RE-P 1 1 0\nB S 25\nA R 4 A B\nIF A 5 7\nPE-P 5 13 1 0\nGO 1\nGO 1\n", program);
    }

    @Test
    public void oversizedProgramIsNotSent() {
        buildIfProgram();
        // In creation order, block 5 is the value block made by buildIfProgram: main 0, start 1,
        // if 2, operator 3, read 4, value 5.
        VPProjectControlModel value = project().controlsList.get(5);
        assertEquals("25", value.textsList.get(0).text);
        // 程序超过 1024 字节：提示精简，不发给主板
        NocBoardStandIn board = new NocBoardStandIn("NOC-BIG").putInRange();
        BoardTestSupport.connect(activity, board);
        openSmartTab();
        tap(bodyCenter(value));
        click(R.id.btn_vp_menu);
        // Appending 1100 '0' characters to 25 makes the typed value alone larger than the program
        // may be.
        typeInput(0, "25" + new String(new char[1100]).replace('\0', '0'));
        click(R.id.btn_vp_menu);
        // The first send writes the configuration and waits for it to be validated; the second is
        // the program send that must be refused.
        click(R.id.btn_vp_send_button);
        BoardTestSupport.idleUntil(() -> DataModel.sharedInstance().getIsValidationConfig());
        click(R.id.btn_vp_send_button);
        BoardTestSupport.idleUntil(() -> "数据太大，请精简程序！".equals(latestDialogMessage()));
        BoardTestSupport.settle();
        // A null program means the board never received anything from the refused send.
        assertNull(board.getProgram());
        // 这时离开应用：20 秒后的发送超时不再向已离开的页面报告
        controller.pause().stop().destroy();
        // This loop waits on the wall clock, not on the looper's fake clock, settling for 21
        // seconds so the 20-second timeout fires after the activity has been destroyed; any report
        // it makes to the destroyed page then happens inside this test.
        long end = System.currentTimeMillis() + 21000;
        while (System.currentTimeMillis() < end) {
            BoardTestSupport.settle();
        }
    }

    @Test
    public void ifJumpsToNextStartBlockAcrossNumberGap() throws Exception {
        buildIfProgram();
        // A second start block, numbered 3 with a 2-second delay, is added next to the program
        // that buildIfProgram made.
        VPProjectControlModel second = addFromList(R.id.btn_vp_logic, 0);
        typeInput(0, "3");
        typeInput(1, "2");
        click(R.id.btn_vp_menu);
        // It is dropped below the first program, apart from the other blocks, so it stays
        // unattached.
        move(second, 150, 600);
        String program = new String(VPService.sharedInstance().compileProgram(), "GBK");
        // Compared with the program without this block, only the jump after the perform line and
        // the added block's lines differ.
        assertEquals("A RE-P 1 1 0\nB S 25\nA R 4 A B\nIF A 5 7\nPE-P 5 13 1 0\nGO 7\nDELAY 2\nGO 1\n", program);
    }

    @Test
    public void overlongTextInLaterPerformBlockIsCompileError() {
        VPProjectControlModel perform = buildIfProgram();
        VPProjectControlModel main = project().controlsList.get(0);
        tap(bodyCenter(main));
        // Port 6 of the main block is set up as the speaker output that the speak block below
        // needs.
        tap(xpxsCenter(main, 6));
        chooseInSelect(0, "输出");
        chooseInSelect(1, "语音播报");
        typeInput(0, "喇叭");
        click(R.id.btn_vp_menu);
        tap(bodyCenter(main));
        VPProjectControlModel speak = addFromList(R.id.btn_vp_module, 1);
        chooseInSelect(0, "喇叭");
        // This text has 21 characters, one more than the limit that the error message states.
        typeInput(0, "一二三四五六七八九十一二三四五六七八九十一");
        click(R.id.btn_vp_menu);
        // Dropped just below the perform block, the speak block snaps on as a later block of the
        // same branch, which the next assertion checks.
        move(speak, 450, 472);
        assertEquals(perform.getCId(), speak.getMainId());
        // compileProgram returns null when it finds an error and reports the reason in an alert.
        assertNull(VPService.sharedInstance().compileProgram());
        assertEquals("语音播报的内容不能超过 20 个字！", latestDialogMessage());
    }

    /** 开始 → 如果（温度.数值 > 25）→ 执行：红灯打开；返回执行组件下的红灯组件 */
    private VPProjectControlModel buildIfProgram() {
        // Each call starts a new main activity, so buildIfProgram has to be the first thing a test
        // does.
        start();
        VPProjectControlModel main = project().controlsList.get(0);
        // 端口：1 号接温度传感器，5 号接红灯
        tap(bodyCenter(main));
        tap(xpxsCenter(main, 1));
        typeInput(0, "温度");
        click(R.id.btn_vp_menu);
        tap(xpxsCenter(main, 5));
        chooseInSelect(0, "输出");
        typeInput(0, "红灯");
        click(R.id.btn_vp_menu);
        assertEquals("红灯", main.idToXpxsModel(5).textModel.text);
        // Setting port 5 as an output stores the typed name and gives the connector connect style
        // 1.
        assertEquals(1, main.idToXpxsModel(5).connectStyle);
        tap(bodyCenter(main));

        VPProjectControlModel start = addFromList(R.id.btn_vp_logic, 0);
        click(R.id.btn_vp_menu);
        // The start block is placed first; the if block dropped right of it at (245, 400) snaps
        // on, and the start block becomes its main block.
        move(start, 150, 400);
        VPProjectControlModel ifElse = addFromList(R.id.btn_vp_logic, 1);
        move(ifElse, 245, 400);
        assertEquals(start.getCId(), ifElse.getMainId());

        VPProjectControlModel operator = addFromList(R.id.btn_vp_math, 0);
        chooseInSelect(0, ">");
        click(R.id.btn_vp_menu);
        // The operator, the read block and the value block form a group at y = 250, with read on
        // the left and value on the right of the operator.
        move(operator, 300, 250);
        VPProjectControlModel read = addFromList(R.id.btn_vp_module, 0);
        chooseInSelect(0, "温度");
        // 读取方式：同组第二格，选项按所选端口的传感器给出
        chooseInSelect(1, "数值");
        click(R.id.btn_vp_menu);
        // After the port and the reading mode are chosen, the read block's text joins them with a
        // dot.
        assertEquals("温度.数值", read.textsList.get(0).text);
        move(read, 215, 250);
        VPProjectControlModel value = addFromList(R.id.btn_vp_math, 1);
        typeInput(0, "25");
        click(R.id.btn_vp_menu);
        move(value, 375, 250);
        assertEquals(operator.getCId(), read.getMainId());
        assertEquals(operator.getCId(), value.getMainId());
        assertEquals(">", operator.textsList.get(0).text);
        assertEquals("25", value.textsList.get(0).text);

        VPProjectControlModel execute = addFromList(R.id.btn_vp_logic, 3);
        move(execute, 450, 400);
        VPProjectControlModel perform = addFromList(R.id.btn_vp_module, 1);
        chooseInSelect(0, "红灯");
        click(R.id.btn_vp_menu);
        // The perform block is dropped 36 pixels below the execute block's centre and snaps
        // underneath it.
        move(perform, 450, 436);
        assertEquals(execute.getCId(), perform.getMainId());
        assertEquals("红灯  打开", perform.textsList.get(0).text);

        // In connection mode, each pair of connector taps joins the first connector to the second;
        // pressing the button again leaves the mode.
        click(R.id.btn_vp_connection);
        tap(xpxsCenter(ifElse, 1));
        tap(xpxsCenter(operator, 1));
        tap(xpxsCenter(ifElse, 2));
        tap(xpxsCenter(execute, 2));
        click(R.id.btn_vp_connection);
        assertEquals(2, project().linesList.size());
        return perform;
    }

    @Test
    public void scrolledEditListSavesTypedValues() {
        start();
        VPProjectControlModel main = project().controlsList.get(0);
        // 矮屏上端口编辑页只露出“名称”一组
        tap(bodyCenter(main));
        tap(xpxsCenter(main, 1));
        // The edit list is squeezed to 100 pixels and scrolled so only the name group is laid out;
        // typeInput(0) then means the first visible input field.
        scrollEditList(100, 5);
        typeInput(0, "温度");
        click(R.id.btn_vp_menu);
        assertEquals("温度", main.idToXpxsModel(1).textModel.text);
        tap(bodyCenter(main));

        // 开始组件：编号行在视野之外，只改延时
        VPProjectControlModel start = addFromList(R.id.btn_vp_logic, 0);
        scrollEditList(100, 3);
        typeInput(0, "2");
        click(R.id.btn_vp_menu);
        // The number field was out of view and keeps its default of 1, while the typed delay shows
        // in the second text.
        assertEquals("1", start.textsList.get(0).text);
        assertEquals("2s开始", start.textsList.get(1).text);
    }

    @Test
    public void extensionModulesOnlyOnTheirPorts() {
        start();
        VPProjectControlModel main = project().controlsList.get(0);
        tap(bodyCenter(main));
        // 3 号端口不能接扩展模块：报错，端口不变
        tap(xpxsCenter(main, 3));
        chooseInSelect(0, "扩展模块");
        click(R.id.btn_vp_menu);
        assertEquals("这个端口不能连接扩展模块，请用 7 或 8 号端口！", latestDialogMessage());
        // The refused port leaves no entry in portsList.
        assertTrue(project().portsList.isEmpty());
        // The edit list is still open on port 3, and its delete button clears the refused setting.
        pressButtonCell("删除");

        // 7 号端口：蓝牙模块吸附在端口下方；8 号端口：WIFI 模块用连线连接
        tap(xpxsCenter(main, 7));
        chooseInSelect(0, "扩展模块");
        click(R.id.btn_vp_menu);
        tap(xpxsCenter(main, 8));
        chooseInSelect(0, "扩展模块（连线）");
        click(R.id.btn_vp_menu);
        // Each extension module adds one block, giving the main block plus the two modules.
        assertEquals(3, project().controlsList.size());
        VPProjectControlModel bluetooth = project().controlsList.get(1);
        assertEquals("1B", bluetooth.getConfig());
        assertEquals(main.getCId(), bluetooth.getMainId());
        assertEquals(7, bluetooth.getMainXpxsId());
        VPProjectControlModel wifi = project().controlsList.get(2);
        assertEquals("1C", wifi.getConfig());
        assertEquals(1, project().linesList.size());
        assertEquals(wifi.getCId(), project().linesList.get(0).getTwoId());
        assertEquals(VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_LINE, main.idToXpxsModel(8).connectStyle);
        // The configuration holds a single ten-byte record, for port 8; nothing is written for the
        // module on port 7.
        assertArrayEquals(new byte[]{8, 0x1C, 0, 0, 0, 0, 0, 0, 0, 0}, VPService.sharedInstance().generateConfig());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokenProgramShowsErrorAndMarksBlock() {
        start();
        click(R.id.btn_vp_menu);
        VPProjectControlModel start = addFromList(R.id.btn_vp_logic, 0);
        click(R.id.btn_vp_menu);
        move(start, 150, 400);
        VPProjectControlModel ifElse = addFromList(R.id.btn_vp_logic, 1);
        move(ifElse, 245, 400);

        // 如果组件没有连接条件
        assertNull(VPService.sharedInstance().compileProgram());
        // The error also marks the if block in red; the pixel checked sits at the horizontal
        // centre and three quarters of the way down the block body, in the view's background
        // bitmap.
        assertEquals("如果组件没有连接条件！", latestDialogMessage());
        View ifElseView = scroll.findViewWithTag(VPProjectControlModel.ControlViewTag(ifElse.getCId()));
        Bitmap drawn = ((BitmapDrawable) ifElseView.getBackground()).getBitmap();
        int x = (int) ifElse.getFrame().centerX();
        int y = (int) (ifElse.getFrame().top + ifElse.getFrame().height() * 0.75f);
        assertEquals(Color.RED, drawn.getPixel(x, y));

        // 两个开始组件的编号相同
        VPProjectControlModel secondStart = addFromList(R.id.btn_vp_logic, 0);
        click(R.id.btn_vp_menu);
        assertNull(VPService.sharedInstance().compileProgram());
        // A second start block keeps the default number, so both blocks share it.
        assertEquals("开始组件的编号重复，请修改编号！", latestDialogMessage());
        View startView = scroll.findViewWithTag(VPProjectControlModel.ControlViewTag(secondStart.getCId()));
        drawn = ((BitmapDrawable) startView.getBackground()).getBitmap();
        // The second start block is marked as well; the pixel 4 in from its bottom-right corner
        // must be red.
        assertEquals(Color.RED, drawn.getPixel((int) secondStart.getFrame().right - 4, (int) secondStart.getFrame().bottom - 4));
    }

    @Test
    public void movesConnectsDisconnectsAndDeletesBlocks() {
        start();
        click(R.id.btn_vp_menu);
        VPProjectControlModel ifElse = addFromList(R.id.btn_vp_logic, 1);
        move(ifElse, 200, 300);
        // The assertions allow a 1-pixel error, so a drag lands the block body centre at the
        // requested point.
        assertEquals(200, bodyCenter(ifElse).x, 1);
        assertEquals(300, bodyCenter(ifElse).y, 1);
        VPProjectControlModel execute = addFromList(R.id.btn_vp_logic, 3);
        move(execute, 450, 300);

        click(R.id.btn_vp_connection);
        tap(xpxsCenter(ifElse, 2));
        tap(xpxsCenter(execute, 2));
        click(R.id.btn_vp_connection);
        assertEquals(1, project().linesList.size());
        VPProjectLineModel line = project().linesList.get(0);
        assertEquals(VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_LINE, ifElse.idToXpxsModel(2).connectStyle);
        // The line is recorded both in the project's list and in the target block's own list of
        // line ids.
        assertTrue(execute.linesList.contains(line.getLId()));

        // 点选连线，菜单按钮删除
        PathMeasure measure = new PathMeasure(line.getPath(), false);
        float[] pos = new float[2];
        // The tap point is halfway along the line's path; path positions are relative to
        // line.frame, so they are offset by its left and top to get canvas coordinates.
        measure.getPosTan(measure.getLength() / 2, pos, null);
        tap(new PointF(line.frame.left + pos[0], line.frame.top + pos[1]));
        click(R.id.btn_vp_menu);
        assertTrue(project().linesList.isEmpty());
        assertTrue(execute.linesList.isEmpty());
        // Deleting the line clears both lists and sets the if block's connector back to
        // unconnected.
        assertEquals(VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO, ifElse.idToXpxsModel(2).connectStyle);

        // 选中组件，编辑页里删除
        tap(bodyCenter(execute));
        click(R.id.btn_vp_menu);
        pressButtonCell("删除");
        assertFalse(project().controlsList.contains(execute));
        // The deleted block's view is removed from the canvas as well as from the model.
        assertNull(scroll.findViewWithTag(VPProjectControlModel.ControlViewTag(execute.getCId())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectionLinesGoAroundBlocks() {
        start();
        click(R.id.btn_vp_menu);
        VPProjectControlModel switchBlock = addFromList(R.id.btn_vp_logic, 2);
        typeInput(0, "4");
        click(R.id.btn_vp_menu);
        move(switchBlock, 300, 250);
        VPProjectControlModel ifElse = addFromList(R.id.btn_vp_logic, 1);
        move(ifElse, 310, 440);
        VPProjectControlModel execute = addFromList(R.id.btn_vp_logic, 3);
        move(execute, 420, 300);

        // 高的分支组件底部连到下方如果组件的底部；如果组件右侧连到右上方的执行组件
        click(R.id.btn_vp_connection);
        tap(xpxsCenter(switchBlock, 2));
        tap(xpxsCenter(ifElse, 3));
        tap(xpxsCenter(ifElse, 2));
        tap(xpxsCenter(execute, 2));
        click(R.id.btn_vp_connection);
        assertEquals(2, project().linesList.size());
        // Each line is checked against the block it would cross if it were drawn straight.
        assertLineMisses(project().linesList.get(0), switchBlock);
        assertLineMisses(project().linesList.get(1), execute);
    }

    @Test
    public void draggedGroupSnapsToTheBlockItOverlapsMost() {
        start();
        click(R.id.btn_vp_menu);
        VPProjectControlModel operator = addFromList(R.id.btn_vp_math, 0);
        chooseInSelect(0, ">");
        click(R.id.btn_vp_menu);
        move(operator, 300, 250);
        VPProjectControlModel value = addFromList(R.id.btn_vp_math, 1);
        typeInput(0, "25");
        click(R.id.btn_vp_menu);
        move(value, 375, 250);
        assertEquals(operator.getCId(), value.getMainId());
        VPProjectControlModel upper = addFromList(R.id.btn_vp_math, 2);
        click(R.id.btn_vp_menu);
        move(upper, 600, 510);
        VPProjectControlModel lower = addFromList(R.id.btn_vp_math, 2);
        click(R.id.btn_vp_menu);
        move(lower, 600, 560);

        // 运算组拖到两个关系组件左侧：数值组件大半压在下面那个上
        move(operator, 445, 545);
        // The value block must join the lower relations block, not the upper one.
        assertEquals(lower.getCId(), value.getMainId());
    }

    @Test
    public void changingBoardConfigBuildsItsConnectorsOnce() {
        start();
        VPProjectControlModel main = project().controlsList.get(0);
        VPService service = VPService.sharedInstance();
        // Applying the "main" configuration again to a main block that already has it must not add
        // a second set of connectors or texts.
        main.changeControlConfig("main", service.getConfigMap(), service.getStyleMap());
        assertEquals(8, main.xpxssList.size());
        assertEquals(1, main.textsList.size());
    }

    @Test
    public void relationsJoiningOperatorGroupDropsOperatorLine() {
        start();
        VPProjectControlModel[] operatorAndValue = operatorWithLineAndValue();
        VPProjectControlModel operator = operatorAndValue[0];
        VPProjectControlModel value = operatorAndValue[1];
        VPProjectLineModel line = project().linesList.get(0);
        // 关系组件接在数值组件右边：运算组件顶上的连线断开
        VPProjectControlModel relations = addFromList(R.id.btn_vp_math, 2);
        click(R.id.btn_vp_menu);
        PointF valueRight = xpxsCenter(value, 1);
        // Moves the relations block so that its connector 4 lands on the value block's connector
        // 1: the body centre is shifted by the gap between that connector and the body centre.
        move(relations, valueRight.x + bodyCenter(relations).x - xpxsCenter(relations, 4).x, valueRight.y);
        assertEquals(relations.getCId(), value.getMainId());
        assertTrue(project().linesList.isEmpty());
        assertTrue(operator.linesList.isEmpty());
        // The operator's top connector becomes OFF, not NO, once its line is dropped.
        assertEquals(VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_OFF, operator.idToXpxsModel(1).connectStyle);
        // A line's view is tagged by its line id, so the line is gone from the canvas too.
        assertNull(scroll.findViewWithTag(VPProjectControlModel.ControlViewTag(line.getLId())));
    }

    @Test
    public void groupSnappingRedrawsLinesOfAllMembers() {
        start();
        VPProjectControlModel[] operatorAndValue = operatorWithLineAndValue();
        VPProjectControlModel operator = operatorAndValue[0];
        VPProjectControlModel value = operatorAndValue[1];
        VPProjectControlModel operator2 = addFromList(R.id.btn_vp_math, 0);
        click(R.id.btn_vp_menu);
        move(operator2, 600, 500);
        // 拖运算组件（连带数值组件），放下时离吸附位置差几个像素：数值组件吸到第二个运算组件上
        PointF target = xpxsCenter(operator2, 3);
        PointF valueRight = xpxsCenter(value, 1);
        PointF center = bodyCenter(operator);
        // The drop point is 4 pixels right of and 3 pixels below the exact snap point, so snapping
        // has to pull the group into place.
        move(operator, target.x - valueRight.x + center.x + 4, target.y - valueRight.y + center.y + 3);
        assertEquals(value.getCId(), operator2.getMainId());
        VPProjectLineModel line = project().linesList.get(0);
        RectF drawn = new RectF(line.frame);
        // Working out the path again must give the frame that was drawn, which shows that the snap
        // redrew the line after moving the group members.
        line.calculatePath(project().controlsList, false);
        assertEquals(line.frame, drawn);
    }

    @Test
    public void fullScreenAndHelpMode() {
        start();
        click(R.id.btn_vp_menu);
        // With no list open, the top-left button toggles full screen, hiding and then showing the
        // nav bar and the tab bar.
        click(R.id.btn_vp_left_top);
        assertEquals(View.GONE, activity.findViewById(R.id.nav_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar_radio_group).getVisibility());
        click(R.id.btn_vp_left_top);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar_radio_group).getVisibility());

        click(R.id.btn_vp_math);
        // With the add list open, the same button turns on help mode instead.
        click(R.id.btn_vp_left_top);
        int controls = project().controlsList.size();
        tapAddListRow(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpIntroPageActivity.class.getName(), intent.getComponent().getClassName());
        // In help mode, a row opens the help page for that block type and adds nothing to the
        // project.
        assertTrue(intent.getBooleanExtra("isControl", false));
        assertEquals("relations", intent.getStringExtra("controlType"));
        assertEquals(controls, project().controlsList.size());
    }

    @Test
    public void addListSelectionClearedWhenCategoryChanges() {
        start();
        click(R.id.btn_vp_menu);
        addFromList(R.id.btn_vp_logic, 3);
        // 数学类只有 3 行，先前选中的是第 4 行
        click(R.id.btn_vp_math);
        VPAddControlListView list = popUpChild(VPAddControlListView.class);
        // Child 1 is the first row, because child 0 of the add list is its header.
        Drawable firstRow = list.getChildAt(1).getBackground();
        list.closeSelect();
        assertSame(firstRow, list.getChildAt(1).getBackground());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void addListCloseSelectRedrawsSelectedRowAfterScrolling() {
        start();
        click(R.id.btn_vp_menu);
        click(R.id.btn_vp_logic);
        // 帮助模式：点行不加组件，列表留着，选中的行保持选中样子
        click(R.id.btn_vp_left_top);
        VPAddControlListView list = popUpChild(VPAddControlListView.class);
        // 矮屏幕上列表放不下，往下滚过表头
        list.scrollListBy(200);
        idle();
        tapAddListRow(3);
        // Row 3 is adapter position 4 once the header is counted; it is found among the laid-out
        // children by subtracting the first visible position.
        View row = list.getChildAt(4 - list.getFirstVisiblePosition());
        Drawable selected = row.getBackground();
        list.closeSelect();
        // closeSelect must replace the selected row's background even though the list has
        // scrolled.
        assertNotSame(selected, row.getBackground());
    }

    @Test
    public void projectsAddOpenRenameDelete() {
        start();
        click(R.id.btn_vp_menu);
        click(R.id.btn_vp_project);
        editList().findViewById(R.id.add_btn).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The new-project dialog suggests the next numbered name.
        assertEquals("项目 2", ((EditText) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Project folders and files are named project-N, independent of the project's display
        // name.
        assertEquals("project-2", VPService.sharedInstance().getProjectFileName());
        assertEquals("项目 2", navTitle());
        assertEquals(1, project().controlsList.size());

        // 当前项目（项目 2）重命名
        click(R.id.btn_vp_project);
        // A long press on a row opens the action sheet with rename and delete.
        projectRow("项目 2").performLongClick();
        idle();
        pickInSheet("重命名");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("温室");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("温室", navTitle());
        click(R.id.btn_vp_menu);

        // 打开项目 1
        click(R.id.btn_vp_project);
        projectRow("项目 1").performClick();
        idle();
        assertEquals("project-1", VPService.sharedInstance().getProjectFileName());
        assertEquals("项目 1", navTitle());

        // 删除“温室”
        click(R.id.btn_vp_project);
        projectRow("温室").performLongClick();
        idle();
        pickInSheet("删除");
        // Deleting a project removes its folder, and the editor keeps showing the project that is
        // left.
        assertFalse(new File(activity.getFilesDir(), "projects/project-2").exists());
        assertEquals(1, VPService.sharedInstance().getProjectItemsList().size());
        assertEquals("项目 1", navTitle());
    }

    @Test
    public void newProjectAfterRestartTakesNextFreeNumber() {
        start();
        click(R.id.btn_vp_menu);
        // After this call, project-1 and project-2 exist, and project-1 is opened again before the
        // simulated restart.
        addProject();
        click(R.id.btn_vp_project);
        projectRow("项目 1").performClick();
        idle();

        // Calling newProcess again makes the next start behave like a fresh run of the app.
        newProcessAgain();
        start();
        click(R.id.btn_vp_menu);
        addProject();
        // Numbers 1 and 2 are already used on disk, so the new project becomes project-3.
        assertEquals("project-3", VPService.sharedInstance().getProjectFileName());
        assertEquals(3, VPService.sharedInstance().getProjectItemsList().size());
    }

    @Test
    public void scrolledProjectListActsOnTheTappedRow() {
        start();
        click(R.id.btn_vp_menu);
        addProject();
        addProject();
        // 三个项目，列表矮得只露出后两行
        click(R.id.btn_vp_project);
        scrollEditList(150, 2);
        List<VPProjectItemTableViewCell> rows = editCells(VPProjectItemTableViewCell.class);
        // Picks whichever of the two visible rows is not the current project, so that opening it
        // changes the title.
        View row = rows.get(rowTitle(rows.get(0)).equals(navTitle()) ? 1 : 0);
        String name = rowTitle(row);
        row.performLongClick();
        idle();
        pickInSheet("重命名");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name, ((EditText) shadowOf(dialog).getView()).getText().toString());
        // Cancelling the rename leaves the name unchanged for the open step below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        row.performClick();
        idle();
        assertEquals(name, navTitle());
    }

    @Test
    public void savesProjectAndReadsItBackOnNextStart() {
        start();
        click(R.id.btn_vp_menu);
        VPProjectControlModel ifElse = addFromList(R.id.btn_vp_logic, 1);
        move(ifElse, 300, 300);
        click(R.id.btn_vp_save);
        File folder = new File(activity.getFilesDir(), "projects/project-1");
        assertTrue(new File(folder, "project-1.json").exists());
        // Saving also writes a thumbnail image that is not empty.
        assertTrue(new File(folder, "thumbnail.png").length() > 0);

        newProcessAgain();
        start();
        VPProjectModel project = project();
        assertEquals(2, project.controlsList.size());
        VPProjectControlModel readBack = project.controlsList.get(1);
        assertEquals(VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE, readBack.controlTypeStyle);
        assertEquals(300, bodyCenter(readBack).x, 1);
        assertEquals(300, bodyCenter(readBack).y, 1);
        assertNotNull(scroll.findViewWithTag(VPProjectControlModel.ControlViewTag(readBack.getCId())));
    }

    @Test
    public void resumeScrollsToSavedPointOnUiThread() throws Exception {
        start();
        // 启动时的恢复滚动先做完
        Thread.sleep(700);
        idle();
        scroll.scrollTo(200, 0);
        click(R.id.btn_vp_save);
        scroll.scrollTo(0, 0);
        Thread[] scrolledOn = new Thread[1];
        // Records the thread the scroll change arrives on, so the final assertion can compare it
        // with the main thread.
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> scrolledOn[0] = Thread.currentThread());
        controller.pause().resume();
        // Polls up to 40 times at 50 ms each, about two seconds of real time, because the restore
        // can finish later than one idle; it stops as soon as the view has scrolled.
        for (int i = 0; i < 40 && scroll.getScrollX() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(200, scroll.getScrollX());
        assertSame(Looper.getMainLooper().getThread(), scrolledOn[0]);
    }

    //region 操作

    private void newProcessAgain() {
        try {
            // newProcess declares a checked exception; wrapping it lets tests call this without a
            // throws clause.
            newProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void start() {
        // The controller is kept so tests can later pause, resume or destroy this activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openSmartTab();
    }

    private void openSmartTab() {
        ((RadioButton) activity.findViewById(R.id.tab_bar_item_smart)).setChecked(true);
        idle();
        scroll = activity.findViewById(R.id.vp_om_scroll_view);
    }

    private static void idle() {
        // Advances the looper's clock by 50 ms so short delayed posts run, then runs whatever is
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VPProjectModel project() {
        // Every call reads the model the service holds now, so it follows project switches and
        // restarts.
        return VPService.sharedInstance().getPModel();
    }

    private String navTitle() {
        return ((TextView) activity.findViewById(R.id.nav_bar_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** 项目列表里新建项目，用默认名称确定 */
    private void addProject() {
        click(R.id.btn_vp_project);
        editList().findViewById(R.id.add_btn).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** 打开添加列表并点第 row 行，返回加入画布的组件 */
    private VPProjectControlModel addFromList(int listButton, int row) {
        click(listButton);
        int before = project().controlsList.size();
        tapAddListRow(row);
        assertEquals(before + 1, project().controlsList.size());
        // The new block is appended, so it sits at the index equal to the old size.
        return project().controlsList.get(before);
    }

    /** 如果组件的条件连线接到运算组件，运算组件右边吸附数值组件；返回 {运算, 数值} */
    private VPProjectControlModel[] operatorWithLineAndValue() {
        click(R.id.btn_vp_menu);
        VPProjectControlModel ifElse = addFromList(R.id.btn_vp_logic, 1);
        move(ifElse, 200, 400);
        VPProjectControlModel operator = addFromList(R.id.btn_vp_math, 0);
        click(R.id.btn_vp_menu);
        move(operator, 300, 250);
        click(R.id.btn_vp_connection);
        tap(xpxsCenter(ifElse, 1));
        tap(xpxsCenter(operator, 1));
        click(R.id.btn_vp_connection);
        VPProjectControlModel value = addFromList(R.id.btn_vp_math, 1);
        click(R.id.btn_vp_menu);
        move(value, 375, 250);
        assertEquals(operator.getCId(), value.getMainId());
        assertEquals(1, operator.linesList.size());
        return new VPProjectControlModel[]{operator, value};
    }

    private void tapAddListRow(int row) {
        ListView list = popUpChild(VPAddControlListView.class);
        // Adapter position is row + 1 because position 0 is the header, and the clicked view is
        // found among laid-out children by subtracting the first visible position.
        int position = row + 1;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, row);
        idle();
    }

    private VPEditControlListView editList() {
        return popUpChild(VPEditControlListView.class);
    }

    /**
     * Only the direct children of the pop-up layout are searched, and the first child of the
     * requested class is returned.
     */
    private <T extends View> T popUpChild(Class<T> viewClass) {
        ViewGroup popUp = activity.findViewById(R.id.vp_pop_up_layout);
        for (int i = 0; i < popUp.getChildCount(); i++) {
            if (viewClass.isInstance(popUp.getChildAt(i))) {
                return viewClass.cast(popUp.getChildAt(i));
            }
        }
        throw new AssertionError("no " + viewClass.getSimpleName() + " shown");
    }

    /**
     * Only laid-out children are collected, so after scrolling, index 0 means the first visible
     * cell of that kind and not the first in the list.
     */
    private <T extends View> List<T> editCells(Class<T> cellClass) {
        VPEditControlListView list = editList();
        List<T> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (cellClass.isInstance(list.getChildAt(i))) {
                cells.add(cellClass.cast(list.getChildAt(i)));
            }
        }
        return cells;
    }

    /** 把编辑列表压到 height 像素高（如矮屏），再滚到第 position 行（表头为 0） */
    private void scrollEditList(int height, int position) {
        VPEditControlListView list = editList();
        // Shrinking the list to height pixels plays a short screen, so only some rows get laid
        // out.
        list.getLayoutParams().height = height;
        list.requestLayout();
        idle();
        list.setSelection(position);
        idle();
        // Checks that the scroll actually put the requested row at the top.
        assertEquals(position, list.getFirstVisiblePosition());
    }

    private static String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.title_label)).getText().toString();
    }

    private void typeInput(int index, String text) {
        // The index counts visible input cells only, as editCells collects them.
        editCells(VPEditControlInputTableViewCell.class).get(index).editText.setText(text);
    }

    private void chooseInSelect(int index, String option) {
        // A select cell's button opens an action sheet, and the option is then picked from that
        // sheet.
        editCells(VPEditControlSelectTableViewCell.class).get(index).button.performClick();
        idle();
        pickInSheet(option);
    }

    private void pressButtonCell(String title) {
        for (VPEditControlButtonTableViewCell cell : editCells(VPEditControlButtonTableViewCell.class)) {
            // contentEquals compares against the button's CharSequence text without turning it
            // into a String first.
            if (title.contentEquals(cell.button.getText())) {
                cell.button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    private View projectRow(String name) {
        for (VPProjectItemTableViewCell cell : editCells(VPProjectItemTableViewCell.class)) {
            if (name.contentEquals(((TextView) cell.findViewById(R.id.title_label)).getText())) {
                return cell;
            }
        }
        throw new AssertionError("no project " + name);
    }

    /** 操作表盖在页面最上层：点其中标题为 title 的按钮 */
    private void pickInSheet(String title) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The sheet is looked for in the decor view's last child, the one added last.
        Button button = findButton((ViewGroup) decor.getChildAt(decor.getChildCount() - 1), title);
        assertNotNull("no action sheet button " + title, button);
        button.performClick();
        idle();
    }

    /**
     * Depth-first search through nested groups that returns the first Button whose text equals
     * title, or null if there is none.
     */
    private static Button findButton(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && title.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static PointF bodyCenter(VPProjectControlModel control) {
        // viewFrame places the block's view on the canvas and getFrame is the body inside that
        // view, so adding the two origins gives the body centre in canvas coordinates.
        return new PointF(control.viewFrame.left + control.getFrame().centerX(), control.viewFrame.top + control.getFrame().centerY());
    }

    private static PointF xpxsCenter(VPProjectControlModel control, int xId) {
        VPProjectXPXSModel xpxs = control.idToXpxsModel(xId);
        // Connector frames are relative to the block body, so the body offset is added as well.
        return new PointF(control.viewFrame.left + control.getFrame().left + xpxs.frame.centerX(),
                control.viewFrame.top + control.getFrame().top + xpxs.frame.centerY());
    }

    /** 连线每隔 2 像素的点都不落在组件主体（四边各收 10 像素）里 */
    private static void assertLineMisses(VPProjectLineModel line, VPProjectControlModel control) {
        RectF body = new RectF(control.getFrame());
        // The block body is moved into canvas coordinates so it can be compared with points on the
        // path.
        body.offset(control.viewFrame.left, control.viewFrame.top);
        body.inset(10, 10);
        PathMeasure measure = new PathMeasure(line.getPath(), false);
        float[] pos = new float[2];
        for (float d = 0; d < measure.getLength(); d += 2) {
            measure.getPosTan(d, pos, null);
            assertFalse("line crosses block at " + pos[0] + "," + pos[1],
                    body.contains(line.frame.left + pos[0], line.frame.top + pos[1]));
        }
    }

    /** 点在画布上（画布坐标） */
    private void tap(PointF point) {
        // The pause keeps this tap from combining with the previous one into a double tap.
        pauseBetweenGestures();
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 30 ms apart with no movement, make a plain tap.
        touch(MotionEvent.ACTION_DOWN, time, time, point);
        touch(MotionEvent.ACTION_UP, time, time + 30, point);
        idle();
    }

    /** 选中组件，再把它拖到组件中心位于 (x, y) 处 */
    private void move(VPProjectControlModel control, float x, float y) {
        PointF from = bodyCenter(control);
        tap(from);
        pauseBetweenGestures();
        // 先移过触摸阈值，之后组件跟着手指走
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop() + 4;
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, time, time, from);
        touch(MotionEvent.ACTION_MOVE, time, time + 10, new PointF(from.x + slop, from.y));
        idle();
        // Later points are also shifted right by slop, so the block, which follows the finger from
        // the first move, ends with its centre at (x, y): the drag distance is x + slop - (from.x
        // + slop) = x - from.x.
        touch(MotionEvent.ACTION_MOVE, time, time + 20, new PointF(x + slop - 1, y));
        idle();
        touch(MotionEvent.ACTION_MOVE, time, time + 30, new PointF(x + slop, y));
        idle();
        touch(MotionEvent.ACTION_UP, time, time + 40, new PointF(x + slop, y));
        idle();
    }

    /** 两次点按相隔超过双击间隔，手势识别才不把它们当作双击 */
    private static void pauseBetweenGestures() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    private void touch(int action, long downTime, long time, PointF canvasPoint) {
        // Subtracting the current scroll offset turns the canvas point into the scroll view's own
        // coordinates.
        MotionEvent event = MotionEvent.obtain(downTime, time, action,
                canvasPoint.x - scroll.getScrollX(), canvasPoint.y - scroll.getScrollY(), 0);
        scroll.dispatchTouchEvent(event);
        // Events from obtain come from a pool, so each one is recycled once it has been
        // dispatched.
        event.recycle();
    }

    //endregion
}
