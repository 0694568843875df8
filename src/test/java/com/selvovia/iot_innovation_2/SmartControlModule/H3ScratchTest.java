package com.selvovia.iot_innovation_2.SmartControlModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The smart tab's editor, driven as a user would: menu buttons, the add and edit lists, the action
 * sheet, taps and drags on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class H3ScratchTest {

    private MainActivity activity;
    private View scroll;

    @Before
    public void newProcess() throws Exception {
        BoardTestSupport.newProcess();
        java.lang.reflect.Field instance = VPService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void switchAndRelations() {
        start();
        click(R.id.btn_vp_menu);
        VPProjectControlModel sw = addFromList(R.id.btn_vp_logic, 2);
        typeInput(0, "2");
        click(R.id.btn_vp_menu);
        System.out.println("H3 switch xpxs " + sw.xpxssList.size() + " frame " + sw.getFrame());
        move(sw, 300, 300);
        tap(bodyCenter(sw));
        tap(xpxsCenter(sw, 1));
        click(R.id.btn_vp_menu);
        System.out.println("H3 after read case " + sw.parametersMap + " text " + sw.idToXpxsModel(1).textModel.text);
        tap(xpxsCenter(sw, 4));
        typeInput(0, "3");
        click(R.id.btn_vp_menu);
        System.out.println("H3 after value case " + sw.parametersMap + " text " + sw.idToXpxsModel(4).textModel.text);
        tap(new PointF(700, 900));
        VPProjectControlModel rel = addFromList(R.id.btn_vp_math, 2);
        chooseInSelect(0, "或者");
        click(R.id.btn_vp_menu);
        System.out.println("H3 relations " + rel.parametersMap + " text " + rel.textsList.get(0).text);
        VPProjectControlModel value = addFromList(R.id.btn_vp_math, 1);
        chooseInSelect(0, "真假");
        chooseInSelect(1, "假");
        click(R.id.btn_vp_menu);
        System.out.println("H3 value " + value.parametersMap + " text " + value.textsList.get(0).text);
        VPProjectControlModel perform = addFromList(R.id.btn_vp_module, 1);
        click(R.id.btn_vp_menu);
        System.out.println("H3 perform " + perform.parametersMap + " text " + perform.textsList.get(0).text);
    }

    //region 操作

    private void newProcessAgain() {
        try {
            newProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSmartTab();
    }

    private void openSmartTab() {
        ((RadioButton) activity.findViewById(R.id.tab_bar_item_smart)).setChecked(true);
        idle();
        scroll = activity.findViewById(R.id.vp_om_scroll_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VPProjectModel project() {
        return VPService.sharedInstance().getPModel();
    }

    private String navTitle() {
        return ((TextView) activity.findViewById(R.id.nav_bar_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** 打开添加列表并点第 row 行，返回加入画布的组件 */
    private VPProjectControlModel addFromList(int listButton, int row) {
        click(listButton);
        int before = project().controlsList.size();
        tapAddListRow(row);
        assertEquals(before + 1, project().controlsList.size());
        return project().controlsList.get(before);
    }

    private void tapAddListRow(int row) {
        ListView list = popUpChild(VPAddControlListView.class);
        int position = row + 1;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, row);
        idle();
    }

    private VPEditControlListView editList() {
        return popUpChild(VPEditControlListView.class);
    }

    private <T extends View> T popUpChild(Class<T> viewClass) {
        ViewGroup popUp = activity.findViewById(R.id.vp_pop_up_layout);
        for (int i = 0; i < popUp.getChildCount(); i++) {
            if (viewClass.isInstance(popUp.getChildAt(i))) {
                return viewClass.cast(popUp.getChildAt(i));
            }
        }
        throw new AssertionError("no " + viewClass.getSimpleName() + " shown");
    }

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

    private void typeInput(int index, String text) {
        editCells(VPEditControlInputTableViewCell.class).get(index).editText.setText(text);
    }

    private void chooseInSelect(int index, String option) {
        editCells(VPEditControlSelectTableViewCell.class).get(index).button.performClick();
        idle();
        pickInSheet(option);
    }

    private void pressButtonCell(String title) {
        for (VPEditControlButtonTableViewCell cell : editCells(VPEditControlButtonTableViewCell.class)) {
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
        Button button = findButton((ViewGroup) decor.getChildAt(decor.getChildCount() - 1), title);
        assertNotNull("no action sheet button " + title, button);
        button.performClick();
        idle();
    }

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
        return new PointF(control.viewFrame.left + control.getFrame().centerX(), control.viewFrame.top + control.getFrame().centerY());
    }

    private static PointF xpxsCenter(VPProjectControlModel control, int xId) {
        VPProjectXPXSModel xpxs = control.idToXpxsModel(xId);
        return new PointF(control.viewFrame.left + control.getFrame().left + xpxs.frame.centerX(),
                control.viewFrame.top + control.getFrame().top + xpxs.frame.centerY());
    }

    /** 点在画布上（画布坐标） */
    private void tap(PointF point) {
        pauseBetweenGestures();
        long time = SystemClock.uptimeMillis();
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
        MotionEvent event = MotionEvent.obtain(downTime, time, action,
                canvasPoint.x - scroll.getScrollX(), canvasPoint.y - scroll.getScrollY(), 0);
        scroll.dispatchTouchEvent(event);
        event.recycle();
    }

    //endregion
}
