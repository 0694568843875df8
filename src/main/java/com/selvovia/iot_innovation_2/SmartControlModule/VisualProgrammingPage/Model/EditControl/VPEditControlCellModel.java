/*
 * Describes one row of an edit-control form: its key, title, input limits and, for select styles,
 * its options. parsingWithJson maps the configuration's style string to an ENUM value and builds
 * options from selects and selects_dic through selectsJsonListToModelsList. setPortsArray and
 * setRfidsArray fill selectsList at run time instead, with a "none" option first. selectIndex is
 * the shared cursor into selectsList: getSelectModel reads it and styleToSelectIndex moves it.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model.RfidCardModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectPortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPEditControlCellModel {
    // 当前关键字
    private String key;
    public String title;

    private int style;
    private String placeholder;  // 占位符
    private int inputMinNumber;  // 输入框最小输入
    private int inputMaxNumber;  // 输入框最大输入
    /**
     * Starts at 0 and must stay within selectsList, because getSelectModel does not check the
     * bounds.
     */
    public int selectIndex;      // 当前选择位置
    private List<Integer> changesIndexList;        // 改变当前选择位置
    // 如下方非空 为备选选项 (selects 数组对应 selectsList, selects_dic 对应 selectsMap)
    public List<VPEditControlSelectModel> selectsList;
    /**
     * Holds only the selects_dic keys whose option lists parsed non-empty; it stays null when none
     * did.
     */
    private Map<String, List> selectsMap; // <String, List<VPEditControlSelectModel>>
    // 是否需要重新计算
    public boolean isNeedCalculate;

    // Enum
    public static final int ENUM_VP_EDIT_CONTROL_CELL_NO = 0;

    // title & key
    public static final int ENUM_VP_EDIT_CONTROL_CELL_BUTTON = 1;           // style: button
    public static final int ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DIS_LINE = 2;   // style: button-dis-line
    public static final int ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DELETE = 3;     // style: button-delete
    public static final int ENUM_VP_EDIT_CONTROL_CELL_BUTTON_GROUP = 4;      // style: button-group
    public static final int ENUM_VP_EDIT_CONTROL_CELL_INPUT = 5;             // style: input
    public static final int ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG = 6;         // style: input-neg       input 可为负数
    public static final int ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT = 7;       // style: input-float     input 可以为小数
    public static final int ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING = 8;      // style: input-string    input 可输入字符串
    public static final int ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII = 9;       // style: input-ascii     input 可输入字符串/ASCII
    public static final int ENUM_VP_EDIT_CONTROL_CELL_INPUT_CHANGE = 10;     // style: input-change
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT = 11;           // style: select
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR = 12;    // style: select-sensor   传感器选择
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ = 13;      // style: select-read     读 CELL
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM = 14;   // style: select-perform  执行 CELL
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE = 15;            // style: select-change
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL = 16;       // style: select-change-cell
    public static final int ENUM_VP_EDIT_CONTROL_CELL_SELECT_RFID = 17;      // style: select-rfid     选择RFID

    // Init
    /** 通过一个 JSON 创建一个 cell model */
    public static VPEditControlCellModel parsingWithJson(Map json) {
        String styleString = (String) json.get("style");
        int style;

        // A missing style throws a NullPointerException in the switch; an unknown style returns
        // null, and the section parser skips null cells.
        switch (styleString) {
            case "button" :
                style = ENUM_VP_EDIT_CONTROL_CELL_BUTTON;
                break;

            case "button-dis-line" :
                style = ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DIS_LINE;
                break;

            case "button-delete" :
                style = ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DELETE;
                break;

            case "button-group" :
                style = ENUM_VP_EDIT_CONTROL_CELL_BUTTON_GROUP;
                break;

            case "input" :
                style = ENUM_VP_EDIT_CONTROL_CELL_INPUT;
                break;

            case "input-neg" :
                style = ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG;
                break;

            case "input-float" : // 可输入小数
                style = ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT;
                break;

            case "input-string" : // 可输入字符串
                style = ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING;
                break;

            case "input-ascii" : // 可输入ASCII
                style = ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII;
                break;

            case "input-change" :
                style = ENUM_VP_EDIT_CONTROL_CELL_INPUT_CHANGE;
                break;

            case "select" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT;
                break;

            case "select-sensor" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR;
                break;

            case "select-read" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ;
                break;

            case "select-perform" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM;
                break;

            case "select-change" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE;
                break;

            case "select-change-cell" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL;
                break;

            case "select-rfid" :
                style = ENUM_VP_EDIT_CONTROL_CELL_SELECT_RFID;
                break;

            default:
                return null;
        }

        VPEditControlCellModel model = new VPEditControlCellModel();
        model.key = (String) json.get("key");
        model.style = style;
        // Placeholder, key and title stay null when absent from the map.
        model.placeholder = (String) json.get("placeholder");

        // 标题
        model.title = (String) json.get("title");

        // 最大最小输入
        model.inputMinNumber = GlobalTools.objectToInt(json.get("input-min-number"));
        model.inputMaxNumber = GlobalTools.objectToInt(json.get("input-max-number"));

        // model.selectIndex 为选择后会变化的内容, 故初始化均为 0 (不用设定)

        // 选择列表
        List<Map> jsonList = (List) json.get("selects");
        // Options are built only for the select styles handled by selectsJsonListToModelsList; for
        // any other style the result is null and selectsList stays null.
        if(jsonList != null) {
            model.selectsList = model.selectsJsonListToModelsList(jsonList, style);
        }
        // 选择列表 字典
        Map<String, List> jsonMap = (Map) json.get("selects_dic");
        if(jsonMap != null) {
            Map<String, List> map = new HashMap<>();

            for (String key : jsonMap.keySet()) {
                jsonList = jsonMap.get(key);
                List<VPEditControlSelectModel> modelsList = model.selectsJsonListToModelsList(jsonList, style);
                // Keys whose list gives no options are dropped, and selectsMap stays null rather
                // than empty if all are dropped.
                if(modelsList != null)
                    map.put(key, modelsList);
            }
            if(map.size() > 0)
                model.selectsMap = map;
        }
        // 更改
        List<Double> doubleList = (List) json.get("changes");
        if(doubleList != null) {
            List<Integer> changesIndexList = new ArrayList<>();
            // Each JSON number is cast to an int, truncating the fraction, e.g. 2.0 → 2 and 2.7 →
            // 2.
            for (double indexDouble : doubleList) {
                changesIndexList.add((int) indexDouble);
            }
            model.changesIndexList = changesIndexList;
        }

        // 需要计算
        model.isNeedCalculate = true;
        return model;
    }

    // 以 port list 计算
    /** 传入 ports 列表进行 select model 创建 */
    public void setPortsArray(List<VPProjectPortModel> portsList) {
        List<VPEditControlSelectModel> selectsList = new ArrayList<>();

        // Index 0 is always the "none" option, so the first port is at index 1 and a selectIndex
        // of 0 means nothing is selected.
        selectsList.add(VPEditControlSelectModel.initReadAndPerformNull());
        for (VPProjectPortModel portModel : portsList) {
            VPEditControlSelectModel selectModel = VPEditControlSelectModel.parsingWithPortModel(portModel);
            selectsList.add(selectModel);
        }
        // Replaces any list built from the configuration; selectIndex is left unchanged, so
        // callers must keep it in range for the new list.
        this.selectsList = selectsList;
    }

    /** 传入 Rfid 列表进行 select model 创建 */
    public void setRfidsArray(List<RfidCardModel> rfidsList) {
        List<VPEditControlSelectModel> selectsList = new ArrayList<>();

        // As with ports, the "none" option takes index 0 ahead of the cards.
        selectsList.add(VPEditControlSelectModel.initReadAndPerformNull());
        for (RfidCardModel rfidCardModel : rfidsList) {
            VPEditControlSelectModel selectModel = VPEditControlSelectModel.parsingWithRfidModel(rfidCardModel);
            selectsList.add(selectModel);
        }

        this.selectsList = selectsList;
    }

    // Public
    /** 通过当前 selectIndex 获取当前选择状态的 selectModel */
    public VPEditControlSelectModel getSelectModel() {
        // Throws IndexOutOfBoundsException if selectIndex lies outside the list.
        if(this.selectsList != null)
            return this.selectsList.get(this.selectIndex);
        else
            return null;
    }

    /** 根据风格寻找 selectIndex */
    public boolean styleToSelectIndex(String style_) {
        // 最基础须满足 (参数不为空, 选择数组不为空)
        if(style_ == null || this.selectsList == null || this.selectsList.size() <= 0)
            return false;

        // 遍历
        for (VPEditControlSelectModel selectModel : this.selectsList) {
            // 符合条件则切换
            if(selectModel.getStyle().equals(style_)) {
                // The loop returns on the first option whose style matches, so if styles repeat,
                // the earliest option wins.
                this.selectIndex = this.selectsList.indexOf(selectModel);
                return true;
            }
        }
        return false;
    }

    // Private
    private List<VPEditControlSelectModel> selectsJsonListToModelsList(List<Map> jsonList, int style) {
        List<VPEditControlSelectModel> modelsList = new ArrayList<>();
        VPEditControlSelectModel model;

        // 对应 选择的 style
        // 规约如果 style 与 jsonList 的 style 不匹配则直接返回空
        for (Map jsonMap : jsonList) {
            // Reset for each entry so that a style with no parser adds nothing.
            model = null;
            switch (style) {
                // select, select-change and select-change-cell read name and style from the map;
                // select-sensor derives the name from the style; every other style yields no
                // options.
                case ENUM_VP_EDIT_CONTROL_CELL_SELECT: // select 与 change 类似均需要 name/style 的选择类型
                case ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE:
                case ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL:
                    model = VPEditControlSelectModel.parsingWithJson(jsonMap);
                    break;

                case ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR:
                    model = VPEditControlSelectModel.parsingSensorWithJson(jsonMap);
                    break;

                default: break;
            }

            if(model != null) {
                modelsList.add(model);
            }
        }

        // An empty result becomes null, so callers only have to test for null.
        if(modelsList.size() <= 0)
            modelsList = null;
        return modelsList;
    }

    // Get
    public String getKey() {
        return key;
    }

    public int getStyle() {
        return style;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getInputMinNumber() {
        return inputMinNumber;
    }

    public int getInputMaxNumber() {
        return inputMaxNumber;
    }

    public Map<String, List> getSelectsMap() {
        return selectsMap;
    }

    public List<Integer> getChangesIndexList() {
        return changesIndexList;
    }
}
