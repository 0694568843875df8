/*
 * Smoke tests open the smart and settings tabs, then build the list cells of the input-data,
 * control and visual-programming pages inside a running MainActivity and bind each one to a model.
 * sensor builds a SensorModel from a ten-byte config record and sets its data string, and json
 * builds the map form that the VP models' parsingWithJson reads. A few asserts check the text a
 * cell shows after binding; the other cells only have to inflate and bind without throwing.
 */
package com.selvovia.iot_innovation_2.HomeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageDataSendListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageMotorListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageSelectSendListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageSteeringGearListViewCell;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.InputDataPageLampListViewCell;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.InputDataPageListViewCell;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.InputDataPageRfidListViewCell;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlCellModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSectionGroupModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.AddControl.VPAddControlTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlButtonTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlHeaderSection;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlInputTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlSelectTableViewCell;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPProjectItemTableViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    // 一条板子配置记录：端口、传感器类型、名称
    private static SensorModel sensor(int style, String data) {
        // Every call uses port 1 and the one-letter name 'S', so only the sensor style differs
        // between the cells.
        SensorModel model = SensorModel.initWithConfigData(new byte[]{1, (byte) style, 'S', 0, 0, 0, 0, 0, 0, 0});
        // The data string is set after parsing the config, and the cells' displayed values are
        // built from it.
        model.setData(data);
        return model;
    }

    /**
     * Reads the arguments as key, value, key, value; json("style", "button", "title", "P1") gives
     * {style=button, title=P1}. An odd count throws ArrayIndexOutOfBoundsException at i + 1, a
     * non-String key throws ClassCastException, and a repeated key keeps its later value.
     */
    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void smartAndSettingTabsOpen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((RadioButton) activity.findViewById(R.id.tab_bar_item_smart)).setChecked(true);
        // The tab switch runs as posted work, so the looper is idled before the tab's views are
        // checked for visibility.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.vp_om_scroll_view).isShown());
        assertTrue(activity.findViewById(R.id.btn_vp_menu).isShown());

        ((RadioButton) activity.findViewById(R.id.tab_bar_item_setting)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.setting_bluetooth_switch).isShown());
        assertTrue(activity.findViewById(R.id.open_close_vp_text_view).isShown());
    }

    @Test
    public void everyListCellInflatesAndBinds() {
        // The started activity serves as the context for every cell built below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 输入数据
        InputDataPageListViewCell input = new InputDataPageListViewCell(activity);
        // Data "35" for a PM2.5 sensor shows as "35μg/m3": the raw string with the unit appended.
        input.setSensorModel(sensor(SensorModel.ENUM_SENSOR_PM2_5, "35"), true);
        assertEquals("35μg/m3", ((TextView) input.findViewById(R.id.sensor_number_text_view)).getText().toString());
        // The lamp cell is only required to bind without throwing.
        new InputDataPageLampListViewCell(activity).setSensorModel(sensor(SensorModel.ENUM_SENSOR_BODY_INFRARED, "1"), false);
        InputDataPageRfidListViewCell rfid = new InputDataPageRfidListViewCell(activity);
        // The RFID cell takes a separate display name; the name view shows "卡一", not the card data
        // "12345".
        rfid.setSensorModel(sensor(SensorModel.ENUM_SENSOR_RFID, "12345"), "卡一", true);
        assertEquals("卡一", ((TextView) rfid.findViewById(R.id.rfid_name_text_view)).getText().toString());

        // 控制输出
        new ControlPageListViewCell(activity).setSensorModel(sensor(SensorModel.ENUM_SENSOR_RELAY, "1"), true);
        ControlPageMotorListViewCell motor = new ControlPageMotorListViewCell(activity);
        // 0x0164：向后，速度 100
        motor.setSensorModel(sensor(SensorModel.ENUM_SENSOR_MOTOR, "356"), true);
        // One click flips the direction held in the data, so the label changes from the backward
        // state of 356 to "向前".
        motor.findViewById(R.id.sensor_direction_button).performClick();
        assertEquals("向前", ((TextView) motor.findViewById(R.id.sensor_direction_text_view)).getText().toString());
        new ControlPageSteeringGearListViewCell(activity).setSensorModel(sensor(SensorModel.ENUM_SENSOR_STEERING_GEAR, "0"), true);
        new ControlPageDataSendListViewCell(activity).setSensorModel(sensor(SensorModel.ENUM_SENSOR_OLED, "0"), true);
        ControlPageSelectSendListViewCell select = new ControlPageSelectSendListViewCell(activity);
        select.setSensorModel(sensor(SensorModel.ENUM_SENSOR_RGB_LED, "0"), false);
        // With a null selection the button shows the text "无".
        select.setSelectName(null);
        assertEquals("无", ((Button) select.findViewById(R.id.sensor_select_button)).getText().toString());

        // 可视化编程的列表
        new VPAddControlTableViewCell(activity);
        // A section group is a group_title plus a cells list whose entries use the same map shape
        // as a single cell.
        new VPEditControlHeaderSection(activity).setModel(VPEditControlSectionGroupModel.parsingWithJson(
                json("group_title", "端口", "cells", Collections.singletonList(json("style", "button", "title", "P1")))));
        new VPEditControlButtonTableViewCell(activity).setModel(VPEditControlCellModel.parsingWithJson(json("style", "button", "title", "P1")), 0xff2d9cdb);
        VPEditControlInputTableViewCell inputCell = new VPEditControlInputTableViewCell(activity);
        // The title "5" fills the EditText, and the assert checks this; the placeholder "0 ～ 9" is
        // given separately.
        inputCell.setModel(VPEditControlCellModel.parsingWithJson(json("style", "input", "title", "5", "placeholder", "0 ～ 9")), 0xff2d9cdb);
        assertEquals("5", ((EditText) inputCell.findViewById(R.id.edit_text)).getText().toString());
        // A select cell takes a selects list in which each option is a map with its own style and
        // name.
        new VPEditControlSelectTableViewCell(activity).setModel(VPEditControlCellModel.parsingWithJson(json("style", "select",
                "selects", Arrays.asList(json("style", "1", "name", "开"), json("style", "0", "name", "关")))), 0xff2d9cdb);
        VPProjectItemTableViewCell project = new VPProjectItemTableViewCell(activity);
        // Uses the first project of the VPService singleton, so that list must not be empty or
        // get(0) throws IndexOutOfBoundsException. Only the "最近修改" prefix is checked, because the
        // rest of the label varies.
        project.setModel(VPService.sharedInstance().getProjectItemsList().get(0), true);
        assertTrue(((TextView) project.findViewById(R.id.mod_date_label)).getText().toString().startsWith("最近修改"));
    }
}
