/*
 * Drives one scrolling editor that serves four jobs, chosen by editStyle: a canvas control's
 * settings, a port's settings, one branch of a switch control, or the project list. Each setter
 * rebinds the shared adapter, parses pageModel into groups and cells, and fills those cells from
 * stored parameters. The adapter flattens them into rows, with one row per group followed by one
 * row per cell, below a fixed header. Select rows open an action sheet, and the choice is written
 * back to the cell at editRootIndex/editItemIndex, which may rebuild dependent groups or cells.
 * getEditControl, getEditPort and editCase read the current row values back into parameter maps
 * and label texts, while button rows and project actions are handed to the delegate.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.ActionSheet;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectPortModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectTextModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlCellModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSectionGroupModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSelectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPProjectItemModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own delegate for button rows, select rows and the action sheet, so every user action
 * in the editor comes back into this class before anything reaches the outer delegate.
 */
public class VPEditControlListView extends ListView implements VPEditControlButtonTableViewCell.VPEditControlButtonTableViewCellDelegate,
        VPEditControlSelectTableViewCell.VPEditControlSelectTableViewCellDelegate, ActionSheet.ActionSheetListener {

    /**
     * Callbacks to the host. Every call is guarded by a null check, so with no delegate the jump
     * buttons and project clicks do nothing, and a rename changes the name only locally.
     */
    public interface VPEditControlListViewDelegate {
        // 项目被点击
        void selectProject(VPProjectItemModel itemModel);
        // 项目被重命名
        void renameProject(VPProjectItemModel itemModel);
        // 项目被删除
        void deleteProject(VPProjectItemModel itemModel);
        // 添加项目
        void addProject(String projectName);
        // 编辑组件的跳转按钮被点击
        void editControlButton(int style, VPProjectControlModel controlModel);
        // 编辑端口的跳转按钮被点击
        void editPortButton(int style, VPProjectPortModel portModel);
        // 编辑开关的跳转按钮被点击
        void editSwitchButton(int style, VPProjectControlModel controlModel);
    }

    private Context context;
    /**
     * Needed because the action sheets are shown through this fragment manager.
     */
    private FragmentManager fragmentManager;
    // 列表的适配器
    private VPEditControlAdapter adapter = new VPEditControlAdapter();
    // 编辑页面的标题
    private TextView tableViewTitle;
    // 顶部右边按钮
    private Button tableViewTopRightButton;
    // 页面颜色
    private int pageColor;
    // 编辑类型
    protected final static int ENUM_VP_EDIT_CONTROL = 0;
    protected final static int ENUM_VP_EDIT_PORT = 1;
    protected final static int ENUM_VP_EDIT_CASE = 2;
    /**
     * Project mode shows a list of projects instead of groups and cells, and the adapter, the
     * top-right button and the action sheet handler all branch on it.
     */
    protected final static int ENUM_VP_EDIT_PROJECT = 3;
    // 编辑的组件
    private int editStyle;
    /**
     * One instance is reused by every setter, which reparses it for the new target before the rows
     * are shown.
     */
    private VPEditControlModel pageModel = new VPEditControlModel();
    /**
     * Group and cell index of the row being acted on. positionToEditIndex sets them when a row is
     * tapped, and refreshPageModel sets them before it expands a driving cell. onOtherButtonClick
     * and the changeSelect methods then read them.
     */
    private int editRootIndex;
    /**
     * Paired with editRootIndex and always set together with it.
     */
    private int editItemIndex;
    // 编辑的项目
    private int selectProjectIndex;
    /**
     * Read from shared preferences in initEditProject; getView highlights the row whose file name
     * equals it.
     */
    private String selectProjectFileName;
    /**
     * Holds the same list object the caller passed in, so projects the delegate adds or removes
     * appear after the next refresh.
     */
    private List<VPProjectItemModel> projectItemsList;
    // 编辑的数据
    private VPProjectModel projectModel;
    private VPProjectControlModel editControlModel;
    private VPProjectPortModel editPortModel;
    private VPProjectXPXSModel editXpxsModel;
    /**
     * Type value a main or extension control had when editing began, or null for a new control;
     * getEditControl compares the new type against it to detect an unchanged edit.
     */
    private String editControlConfig;
    /**
     * Read only by resetReadAndPerformControl, so callers set it before calling that method.
     */
    public boolean isResetReadAndPerformControl;
    // 代理
    public VPEditControlListViewDelegate delegate;



    /**
     * Builds the header straight away, so the header exists before any setter binds the adapter.
     */
    public VPEditControlListView(Context context, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
        initView();
    }

    /**
     * The header, with its title and top-right button, stays at list position 0 in every mode,
     * which is why position math elsewhere adds or removes one.
     */
    public void initView() {
        this.setDivider(null);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // 添加头部视图
        RelativeLayout tableHeaderView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.vp_edit_control_header_view, null);
        tableViewTitle = tableHeaderView.findViewById(R.id.text_view);
        tableViewTopRightButton = tableHeaderView.findViewById(R.id.add_btn);
        // The click always opens the add-project dialog; the button is made visible only in
        // project mode, and every other setter hides it.
        tableViewTopRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addProject();
            }
        });
        // Added in the constructor, before any setAdapter call, which older ListView versions
        // require for header views to show.
        this.addHeaderView(tableHeaderView);
    }

    /**
     *  设置页面
     */
    public void setControl(VPProjectControlModel control, VPProjectModel pModel, boolean isNewControl) {
        // Detaching and rebinding the same adapter makes the list drop its current rows and
        // rebuild them for the new target.
        this.setAdapter(null); // 取消绑定适配器
        this.setAdapter(adapter); // 重新绑定
        editStyle = ENUM_VP_EDIT_CONTROL;
        projectModel = pModel;
        editControlModel = control;
        int controlTypeStyle = control.controlTypeStyle;
        tableViewTitle.setText("编辑 " + VPTools.controlTypeToTitle(controlTypeStyle));
        // The same color is later passed to each row cell through pageColor, so header and rows
        // match.
        pageColor = VPTools.controlTypeToEditColor(controlTypeStyle);
        tableViewTitle.setBackgroundColor(pageColor);

        // 解析数据
        pageModel.parsingWithControlTypeStyle(context, controlTypeStyle);
        // A new control keeps no config, so getEditControl never treats its first save as
        // unchanged. For existing main and extension controls the current config is remembered.
        // Other types leave editControlConfig as it was, which is harmless because only those two
        // types read it.
        if (isNewControl) {
            editControlConfig = null;
        } else {
            switch (control.controlTypeStyle) {
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN: // 读取、执行
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:
                    editControlConfig = control.getConfig();
                    break;
            }
        }
        // 刷新页面
        refreshPageModel(control.parametersMap);
        // 顶部按钮
        tableViewTopRightButton.setVisibility(GONE);
    }

    /**
     * Fills the port form in a fixed order: first the type cell (0,0), then a rebuild of the
     * groups that depend on it, and only then the sensor cell (1,0) and the name cell (2,0). The
     * last two are read after the rebuild so that they come from the groups built for the chosen
     * type. Unlike setControl, the cells are set directly instead of through refreshPageModel.
     */
    public void setPort(VPProjectPortModel portModel, VPProjectModel pModel) {
        this.setAdapter(null); // 取消绑定适配器
        this.setAdapter(adapter); // 重新绑定
        editStyle = ENUM_VP_EDIT_PORT;
        projectModel = pModel;
        editPortModel = portModel;
        tableViewTitle.setText("编辑 " + "端口");
        // Ports use the main control's edit color.
        pageColor = VPTools.controlTypeToEditColor(VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN);
        tableViewTitle.setBackgroundColor(pageColor);

        // 解析数据
        pageModel.parsingWithKey(context, "port");
        // Points the edit indexes at the type cell so that changeSelectGroup expands the groups
        // depending on it; with false it clears those groups first and uses the cell's current
        // selection.
        editRootIndex = 0;
        editItemIndex = 0;
        changeSelectGroup(false);
        // 根据模型修改显示
        if (portModel != null) {
            // For an existing port, the stored type string selects the matching option, and the
            // dependent groups are rebuilt a second time for that type.
            VPEditControlCellModel typeCellModel = pageModel.indexPathToCellModel(0, 0);
            typeCellModel.styleToSelectIndex(portModel.portStyleStr);
            changeSelectGroup(false);
            VPEditControlCellModel sensorCellModel = pageModel.indexPathToCellModel(1, 0);
            sensorCellModel.styleToSelectIndex(portModel.sensorStyleStr);
            // Only input and output ports have a name row, filled from the first sensor name;
            // other port styles leave cell (2,0) as parsing built it.
            switch (portModel.getPortStyle()) {
                case VPProjectPortModel.ENUM_VPP_PORT_INPUT:
                case VPProjectPortModel.ENUM_VPP_PORT_OUTPUT:
                    VPEditControlCellModel nameCellModel = pageModel.indexPathToCellModel(2, 0);
                    nameCellModel.title = portModel.sensorNamesList.get(0);
                    break;
            }
        }
        // 刷新数据
        adapter.notifyDataSetChanged();
        // 顶部按钮
        tableViewTopRightButton.setVisibility(GONE);
    }

    /**
     * Edits one branch of a switch control. The xpxs model's id chooses the layout, and the
     * branch's stored values are read out of the control's parameters. projectModel is not set
     * here.
     */
    public void setSwitch(VPProjectControlModel control, VPProjectXPXSModel xpxsModel) {
        this.setAdapter(null); // 取消绑定适配器
        this.setAdapter(adapter); // 重新绑定
        editStyle = ENUM_VP_EDIT_CASE;
        editControlModel = control;
        editXpxsModel = xpxsModel;
        tableViewTitle.setBackgroundColor(VPTools.controlTypeToEditColor(VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH));
        // 解析数据
        if (xpxsModel.getXId() == 1) {
            tableViewTitle.setText("编辑 如果");
            pageModel.parsingWithKey(context, "read");
        }
        else {
            tableViewTitle.setText("编辑 是？");
            pageModel.parsingWithKey(context, "value");
        }
        // 刷新页面
        Map numbersMap = (Map) control.parametersMap.get("numbers");
        Map valueMap = null;
        if (numbersMap != null) {
            valueMap = (Map) numbersMap.get("" + xpxsModel.getXId());
        }
        refreshPageModel(valueMap);
        // 顶部按钮
        tableViewTopRightButton.setVisibility(GONE);
    }

    /**
     * Switches the list to project mode, after which getCount and getView read projectItemsList
     * instead of the page model.
     */
    public void initEditProject(List<VPProjectItemModel> array) {
        this.setAdapter(null); // 取消绑定适配器
        this.setAdapter(adapter); // 重新绑定
        editStyle = ENUM_VP_EDIT_PROJECT;
        projectItemsList = array;
        tableViewTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorOne));
        tableViewTitle.setText("项目");
        // The stored file name is compared with each row's file name in getView to highlight the
        // current project.
        selectProjectFileName = context.getSharedPreferences("noc_sp", Context.MODE_PRIVATE).getString("ProjectFileNameKey", "");
        // 刷新数据
        adapter.notifyDataSetChanged();
        // 顶部按钮
        tableViewTopRightButton.setVisibility(VISIBLE);
    }

    /**
     *  获取编辑的参数
     */
    public VPProjectControlModel getEditControl() {
        // Starts from the values currently in the rows. The switch branches under "numbers" are
        // not rows, so that map is carried over from the old parameters and survives the save.
        Map<String, Object> parametersMap = new HashMap<String, Object>(getControlParametersMap());
        Map numbersMap = null;
        if (editControlModel.parametersMap != null) {
            numbersMap = (Map) editControlModel.parametersMap.get("numbers");
        }
        if (numbersMap != null) {
            parametersMap.put("numbers", numbersMap);
        }
        String parameter;
        VPEditControlCellModel cellModel;
        // Besides the parameters, most types also rewrite the label texts that the canvas shows
        // for the control.
        switch (editControlModel.controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN: // 读取，获取配置，如果配置一样就啥也不做
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION: {
                parameter = (String) parametersMap.get("type");
                // Returning null tells the caller nothing changed. For example, config "A" at open
                // and type "A" now gives null, while type "B" falls through and stores the new
                // map.
                if (editControlConfig != null && editControlConfig.equals(parameter)) {
                    return null;
                }
                break;
            }
            // 修改标题
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ: { // 输入
                // The first row's option style is a port id. The port's first sensor name becomes
                // the label, falling back to the default input text when no port matches or the
                // name is empty.
                cellModel = pageModel.indexPathToCellModel(0, 0);
                VPProjectPortModel portModel = projectModel.idToPortModel(Integer.parseInt(cellModel.getSelectModel().getStyle()));
                String name = "";
                if (portModel != null) {
                    name = portModel.sensorNamesList.get(0);
                }
                if (name.length() == 0) {
                    name = "输入";
                }
                // If the second row has options, the chosen option's name is appended after a dot,
                // giving sensor name, ".", option name.
                cellModel = pageModel.indexPathToCellModel(0, 1);
                if (cellModel.selectsList != null && cellModel.selectsList.size() > 0) {
                    VPEditControlSelectModel selectModel = cellModel.getSelectModel();
                    name = name + "." + selectModel.getName();
                }
                VPProjectTextModel nameTextModel = editControlModel.textsList.get(0);
                nameTextModel.text = name;
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM: { // 输出
                // Named like the read case, but the suffix comes from cell (1,0) and is joined
                // with two spaces. It is the typed "perform" value for a plain input row, the
                // option name for a select row, and empty otherwise.
                cellModel = pageModel.indexPathToCellModel(0, 0);
                VPProjectPortModel portModel = projectModel.idToPortModel(Integer.parseInt(cellModel.getSelectModel().getStyle()));
                String name = "";
                if (portModel != null) {
                    name = portModel.sensorNamesList.get(0);
                }
                if (name.length() == 0) {
                    name = "输出";
                }
                cellModel = pageModel.indexPathToCellModel(1, 0);
                if (cellModel != null) {
                    switch (cellModel.getStyle()) {
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT: // 输入框
                            parameter = (String) parametersMap.get("perform");
                            break;
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT: // 选择
                            parameter = cellModel.getSelectModel().getName();
                            break;
                        default:
                            parameter = "";
                            break;
                    }
                    name = name + "  " + parameter;
                }
                VPProjectTextModel nameTextModel = editControlModel.textsList.get(0);
                nameTextModel.text = name;
                break;
            }
            // 匹配逻辑名称
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                // The label is the operator text that VPTools derives from the "style" parameter.
                VPProjectTextModel nameTextModel = editControlModel.textsList.get(0);
                nameTextModel.text = VPTools.relationsStyleToShowOperatorName((String) parametersMap.get("style"));
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH: { // 序列节拍
                // Beat counts above twelve are capped, so "15" is saved as "12" while "8" is kept.
                if (GlobalTools.objectToInt(parametersMap.get("number")) > 12) {
                    parametersMap.put("number", "12");
                }
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR: { // 算术逻辑
                // 算术符号
                VPProjectTextModel nameTextModel = editControlModel.textsList.get(0);
                nameTextModel.text = VPTools.operatorStyleToShowOperatorName((String) parametersMap.get("style"));
                // isProject stays false while the label equals the default operator text returned
                // for the style.
                nameTextModel.isProject = !nameTextModel.text.equals("运算符");
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE: { // 逻辑语句
                VPProjectTextModel nameTextModel = editControlModel.textsList.get(0);
                nameTextModel.text = getValueName(parametersMap);
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START: { // 节拍
                // 第几个和延迟名称
                VPProjectTextModel indexTextModel = editControlModel.textsList.get(0);
                indexTextModel.text = (String) parametersMap.get("number");
                String name = "开始";
                parameter = ((String) parametersMap.get("delay"));
                int intervalNumber = 0;
                if (parameter.length() > 0) {
                    intervalNumber = Integer.parseInt(parameter);
                }
                if (intervalNumber > 0) {
                    name = intervalNumber + "s" + name;
                }
                VPProjectTextModel nameTextModel = editControlModel.textsList.get(1);
                nameTextModel.text = name;
                break;
            }
        }
        // The whole map is replaced, and the same model object is returned, so the caller receives
        // the edited instance itself.
        editControlModel.parametersMap = parametersMap;
        return editControlModel;
    }

    /**
     * Writes the form back into editPortModel. Type and sensor come from the selected option
     * styles of cells (0,0) and (1,0). calculatePortStyle runs before the name switch because
     * getPortStyle reads the style it derives.
     */
    public VPProjectPortModel getEditPort() {
        // 端口类型
        VPEditControlCellModel typeCellModel = pageModel.indexPathToCellModel(0, 0);
        VPEditControlSelectModel typeSelectModel = typeCellModel.getSelectModel();
        editPortModel.portStyleStr = typeSelectModel.getStyle();
        editPortModel.calculatePortStyle();
        // 传感器类型
        VPEditControlCellModel sensorCellModel = pageModel.indexPathToCellModel(1, 0);
        VPEditControlSelectModel sensorSelectModel = sensorCellModel.getSelectModel();
        editPortModel.sensorStyleStr = sensorSelectModel.getStyle();
        // 名称
        switch (editPortModel.getPortStyle()) {
            case VPProjectPortModel.ENUM_VPP_PORT_INPUT:
            case VPProjectPortModel.ENUM_VPP_PORT_OUTPUT:
                // The name is read from the input row while it is on screen; a row scrolled away
                // shows the cell model's title again, so that is read instead.
                VPEditControlInputTableViewCell nameCell = (VPEditControlInputTableViewCell) this.getChildAt(editIndexToPosition(2, 0) - getFirstVisiblePosition());
                // The name list is replaced by a one-element list holding the current name.
                List<String> sensorNamesList = new ArrayList<>();
                sensorNamesList.add(nameCell != null ? nameCell.editText.getText().toString() : pageModel.indexPathToCellModel(2, 0).title);
                editPortModel.sensorNamesList = sensorNamesList;
                break;
        }
        return editPortModel;
    }

    /**
     * Saves the current branch into parametersMap["numbers"] under the branch id and updates the
     * branch label. The port lookup uses projectModel left by an earlier setControl or setPort.
     */
    public void editCase() {
        Map<String, Object> parametersMap = new HashMap<>();
        Log.e("e", "" + editControlModel.parametersMap);
        if (editControlModel.parametersMap != null) {
            parametersMap.putAll(editControlModel.parametersMap);
        }

        // With no numbers map yet, a new one is created, so the first branch saved also creates
        // the container.
        Map<String, Map> numbersMap = (Map<String, Map>) parametersMap.get("numbers");
        if (numbersMap == null) { // 创建一个
            numbersMap = new HashMap<String, Map>();
        }
        Map valueMap = getControlParametersMap();
        String name = "";
        // For the condition branch the chosen port decides the label. Without a port or a sensor
        // name, entry "1" is removed and the label goes back to the default, so an unset condition
        // stores nothing.
        if (editXpxsModel.getXId() == 1) { // 检验端口，没有就显示“如果”
            VPProjectPortModel portModel = projectModel.idToPortModel(GlobalTools.objectToInt(valueMap.get("portId")));
            if (portModel != null) {
                if (portModel.sensorNamesList != null) {
                    name = portModel.sensorNamesList.get(0);
                }
            }
            if (name == null || name.length() == 0) {
                numbersMap.remove("1");
                name = "如果";
                valueMap = null;
            }
        } else {
            // Value branches are labelled with the prefix plus getValueName, so a float value
            // "2.5" gives the prefix followed by "2.5".
            name = "是: " + getValueName(valueMap);
        }
        if (valueMap != null) {
            // The label is stored together with the values, so branch 2 ends up as numbers["2"] =
            // its values plus "name".
            valueMap.put("name", name);
            numbersMap.put("" + editXpxsModel.getXId(), valueMap);
        }
        parametersMap.put("numbers", numbersMap);
        editControlModel.parametersMap = parametersMap;
        // The xpxs text model is what shows the branch on the canvas, so it is updated to the same
        // label.
        editXpxsModel.textModel.text = name;
    }

    /**
     * When the flag is set, blanks every parameter except portId, so {portId "3", perform "1"}
     * becomes {portId "3", perform ""}. control.parametersMap must not be null, since the HashMap
     * copy constructor rejects null, and a missing portId is stored as null.
     */
    public void resetReadAndPerformControl(VPProjectControlModel control) {
        if (isResetReadAndPerformControl) {
            Map<String, Object> parametersMap = new HashMap<>(control.parametersMap);
            String portId = (String) parametersMap.get("portId");
            // Only existing keys are overwritten, so putting values while iterating the key set
            // does not change the map's structure.
            for (String key : parametersMap.keySet()) {
                parametersMap.put(key, "");
            }
            parametersMap.put("portId", portId);
            control.parametersMap = parametersMap;
        }
    }

    /**
     * Redraws the rows from the current models without reparsing them.
     */
    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Action Sheet按钮点击事件
     * @param actionSheet ActionSheet
     * @param index 按钮下标
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // In project mode the sheet is the fixed rename/delete sheet from the long press.
        // Otherwise, the button index equals the option index, because showActionSheet lists the
        // options in order.
        switch (editStyle) {
            case ENUM_VP_EDIT_PROJECT:
                switch (index) {
                    case 0: // 重命名
                        renameProject();
                        break;
                    case 1: // 删除
                        deleteProject();
                        break;
                }
                break;
            default:
                // The cell is the one positionToEditIndex chose when the select row was tapped;
                // picking the option that is already selected does nothing.
                VPEditControlCellModel cellModel = pageModel.indexPathToCellModel(editRootIndex, editItemIndex);
                if (cellModel.selectIndex != index) { // 判断选择不相同
                    cellModel.selectIndex = index;
                    VPEditControlSelectModel selectModel;
                    VPEditControlCellModel nameCellModel;
                    switch (cellModel.getStyle()) {
                        // Choosing a sensor type overwrites the name row (2,0) with that sensor
                        // type's name.
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR:
                            selectModel = cellModel.getSelectModel();
                            nameCellModel = pageModel.indexPathToCellModel(2, 0);
                            nameCellModel.title = DataModel.sensorStyleToName(DataModel.sensorStyleStrToStyle(selectModel.getStyle()));
                            adapter.notifyDataSetChanged();
                            break;
                        // These cells drive other cells in the same group. changeSelectCell gives
                        // the dependents new option lists with the first option chosen and marks
                        // them as calculated, so the refresh that follows leaves them alone and
                        // fills only cells still marked.
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ:
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL:
                            changeSelectCell(false);
                            refreshPageModel(editControlModel.parametersMap);
                            break;
                        // These cells drive whole groups, which are cleared and rebuilt for the
                        // new choice before the refresh fills their rows. For a value control the
                        // old parameters are dropped first, so the rebuilt rows start empty
                        // instead of showing values meant for the previous choice.
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM:
                        case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE:
                            if (editControlModel.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE) {
                                editControlModel.parametersMap = null;
                            }
                            changeSelectGroup(false);
                            refreshPageModel(editControlModel.parametersMap);
                            break;
                        default:
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Closing the sheet without a choice needs no action.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * “跳转”按钮按下
     * @param cell
     */
    @Override
    public void controlButtonTouchUpInside(VPEditControlButtonTableViewCell cell) {
        // cell.position is the adapter position given to getView, without the header, and
        // positionToEditIndex turns it into group and cell indexes.
        positionToEditIndex(cell.position);
        VPEditControlCellModel cellModel = indexPathToCellModel(editRootIndex, editItemIndex);
        if (delegate != null) {
            switch (editStyle) {
                case ENUM_VP_EDIT_CONTROL: {
                    delegate.editControlButton(cellModel.getStyle(), editControlModel);
                    break;
                }
                case ENUM_VP_EDIT_PORT: {
                    delegate.editPortButton(cellModel.getStyle(), editPortModel);
                    break;
                }
                // Before handing off, the branch label goes back to its default, and this branch's
                // entry is removed from new copies of the maps. The control passed on then no
                // longer carries that branch's values; the old maps are only replaced on the
                // model, not edited.
                case ENUM_VP_EDIT_CASE: {
                    String text;
                    if (editXpxsModel.getXId() == 1) {
                        text = "如果";
                    } else {
                        text = "是?";
                    }
                    editXpxsModel.textModel.text = text;
                    // 参数
                    Map<String, Object> parametersMap = new HashMap<String, Object>(editControlModel.parametersMap);
                    Map numbersMap = (Map) parametersMap.get("numbers");
                    if (numbersMap != null) {
                        Map numbersMMap = new HashMap(numbersMap);
                        numbersMMap.remove("" + editXpxsModel.getXId());
                        parametersMap.put("numbers", numbersMMap);
                    }
                    editControlModel.parametersMap = parametersMap;
                    delegate.editSwitchButton(cellModel.getStyle(), editControlModel);
                    break;
                }
            }
        }
    }

    /**
     * 选择按钮按下
     * @param cell
     */
    @Override
    public void controlSelectTouchUpInside(VPEditControlSelectTableViewCell cell) {
        // The tapped cell's indexes are stored first, because onOtherButtonClick later applies the
        // chosen option to whichever cell they point at.
        positionToEditIndex(cell.position);
        VPEditControlCellModel cellModel = indexPathToCellModel(editRootIndex, editItemIndex);
        if (cellModel.selectsList.size() > 0 ) {
            showActionSheet(cellModel);
        }
    }

    /**
     * p[0, 0]转成m[0, 0]
     * @param rootIndex
     * @param itemIndex
     * @return
     */
    private VPEditControlCellModel indexPathToCellModel(int rootIndex, int itemIndex) {
        // A direct lookup into the lists; an index out of range throws from List.get.
        VPEditControlSectionGroupModel model = pageModel.getGroupsList().get(rootIndex);
        return model.getCellsList().get(itemIndex);
    }

    /**
     * Checks again for options, so a call with none shows nothing.
     */
    private void showActionSheet(VPEditControlCellModel cellModel) {
        if (cellModel.selectsList == null || cellModel.selectsList.size() <= 0) {
            return;
        }
        String[] titlesArray = new String[cellModel.selectsList.size()];
        for (int i = 0; i < cellModel.selectsList.size(); i++) {
            VPEditControlSelectModel selectModel = cellModel.selectsList.get(i);
            titlesArray[i] = selectModel.getName();
        }
        // This view is the listener, so the choice comes back through onOtherButtonClick.
        ActionSheet.createBuilder(context, fragmentManager)
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(titlesArray)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * 刷新表格
     */
    private void refreshPageModel(Map<String, Object> parametersMap) {
        // Fills each cell still flagged isNeedCalculate from parametersMap using the cell's key,
        // then clears the flag, so later refreshes keep the user's choices.
        VPEditControlSectionGroupModel groupModel;
        VPEditControlCellModel cellModel;
        for (int i = 0; i < pageModel.getGroupsList().size(); i++) {
            groupModel = pageModel.getGroupsList().get(i);
            // A group with no cell list ends the whole pass, not just that group.
            if (groupModel.getCellsList() == null) {
                break;
            }
            for (int j = 0; j < groupModel.getCellsList().size(); j++) {
                cellModel = groupModel.getCellsList().get(j);
                if (!cellModel.isNeedCalculate) { // 不进行计算
                    continue;
                }
                // Without a map or a key, the cell gets an empty value; a map that lacks the key
                // yields null instead.
                String cellParameter = "";
                if (parametersMap != null && cellModel.getKey() != null && cellModel.getKey().length() > 0) {
                    cellParameter = (String) parametersMap.get(cellModel.getKey());
                }
                switch (cellModel.getStyle()) {
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_CHANGE:
                        cellModel.title = cellParameter;
                        break;
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR:
                        cellModel.styleToSelectIndex(cellParameter);
                        break;
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ: // 修改值
                        // Port selects first get the project's input or output ports as options,
                        // and then the stored value picks one. The edit indexes point at this cell
                        // so that changeSelectCell or changeSelectGroup, run with isInit true,
                        // take the dependent selections from the stored parameters.
                        cellModel.setPortsArray(projectModel.inputPortsList);
                        cellModel.styleToSelectIndex(cellParameter);
                        // Because the indexes are moved here, after a refresh they point at the
                        // last driving cell met in the pass, not at the cell the user tapped.
                        editRootIndex = i;
                        editItemIndex = j;
                        changeSelectCell(true);
                        break;
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM: // 修改运行的组件
                        cellModel.setPortsArray(projectModel.outputPortsList);
                        cellModel.styleToSelectIndex(cellParameter);
                        editRootIndex = i;
                        editItemIndex = j;
                        // Each loop step fetches its group from getGroupsList again, so groups
                        // rebuilt here at later indexes are visited in this same pass.
                        changeSelectGroup(true);
                        break;
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE:
                        cellModel.styleToSelectIndex(cellParameter);
                        editRootIndex = i;
                        editItemIndex = j;
                        changeSelectGroup(true);
                        break;
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL:
                        cellModel.styleToSelectIndex(cellParameter);
                        editRootIndex = i;
                        editItemIndex = j;
                        changeSelectCell(true);
                        break;
                    // Options are the project's RFID cards.
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_RFID:
                        cellModel.setRfidsArray(projectModel.rfidCardsList);
                        cellModel.styleToSelectIndex(cellParameter);
                        break;
                }
                // The flag is cleared for every style, including ones the switch ignores, so each
                // cell is filled at most once.
                cellModel.isNeedCalculate = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取编辑的参数
     */
    private Map<String, Object> getControlParametersMap() {
        // Reads back one value per keyed cell: the typed text for input rows and the selected
        // option's style for select rows. A null or empty value becomes "", so every key is
        // present; for example, an unselected select row stores its key with "". Cells without a
        // key are skipped, and empty groups are skipped rather than ending the pass.
        Map<String, Object> parametersMap = new HashMap<>();
        VPEditControlInputTableViewCell cell;
        VPEditControlSectionGroupModel groupModel;
        VPEditControlCellModel cellModel;
        for (int i = 0; i < pageModel.getGroupsList().size(); i++) {
            groupModel = pageModel.getGroupsList().get(i);
            if (groupModel.getCellsList() == null || groupModel.getCellsList().size() <= 0) {
                continue;
            }
            for (int j = 0; j < groupModel.getCellsList().size(); j++) {
                cellModel = groupModel.getCellsList().get(j);
                String parameter = null;
                switch (cellModel.getStyle()) {
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_CHANGE: {
                        editIndexToPosition(i, j);
                        // Reads the input row while it is on screen; a row scrolled away shows the
                        // cell model's title again, so that is read instead.
                        cell = (VPEditControlInputTableViewCell) this.getChildAt(editIndexToPosition(i, j) - getFirstVisiblePosition());
                        parameter = cell != null ? cell.editText.getText().toString() : cellModel.title;
                        break;
                    }
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL:
                    case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_RFID: {
                        // A cell whose selection yields no model contributes "" under its key.
                        VPEditControlSelectModel selectModel = cellModel.getSelectModel();
                        if (selectModel != null) {
                            parameter = selectModel.getStyle();
                        }
                        break;
                    }
                }
                if (cellModel.getKey() != null && cellModel.getKey().length() > 0) {
                    if (parameter == null || parameter.length() == 0) {
                        parameter = "";
                    }
                    parametersMap.put(cellModel.getKey(), parameter);
                }
            }
        }
        return parametersMap;
    }

    /**
     * 更改选择项目
     * @param isInit
     */
    private void changeSelectGroup(boolean isInit) {
        // For each group index in the driving cell's changesIndexList, rebuilds that group's cells
        // from the chosen option's style. With isInit false the group is cleared before building;
        // with true the clear is skipped.
        VPEditControlSectionGroupModel groupModel;
        VPEditControlCellModel cellModel = pageModel.indexPathToCellModel(editRootIndex, editItemIndex);
        VPEditControlSelectModel selectModel;
        for (Integer changeIndex: cellModel.getChangesIndexList()) {
            groupModel = pageModel.getGroupsList().get(changeIndex);
            if (isInit == false) {
                groupModel.cleanCellsArray();
            }
            // selectIndex must be a valid index into selectsList, or List.get throws.
            selectModel = cellModel.selectsList.get(cellModel.selectIndex);
            String style = "";
            // For perform cells the option style is a port id, and that port's sensor style picks
            // the group layout; an unknown port gives an empty style.
            if (cellModel.getStyle() == VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM) {
                VPProjectPortModel portModel = projectModel.idToPortModel(Integer.parseInt(selectModel.getStyle()));
                if (portModel != null) {
                    style = portModel.sensorStyleStr;
                }
            } else {
                style = selectModel.getStyle();
            }
            groupModel.styleToCellsArray(style);
        }
    }

    /**
     * 刷新选择Cell
     * @param isInit
     */
    private void changeSelectCell(boolean isInit) {
        // Works one level below changeSelectGroup. The driving cell's changesIndexList holds cell
        // indexes in its own group, and only each dependent cell's option list and selection
        // change.
        VPEditControlSectionGroupModel groupModel = pageModel.getGroupsList().get(editRootIndex);
        VPEditControlCellModel cellModel = groupModel.getCellsList().get(editItemIndex);
        VPEditControlCellModel changeCellModel;
        for (Integer changeIndex: cellModel.getChangesIndexList()) {
            changeCellModel = groupModel.getCellsList().get(changeIndex);
            switch (changeCellModel.getStyle()) {
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT: {
                    VPEditControlSelectModel selectModel = cellModel.selectsList.get(cellModel.selectIndex);
                    String style = "";
                    if (cellModel.getStyle() == VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ) {
                        // For style 13 the option is a port id, and that port's sensor style
                        // picks the dependent option list.
                        VPProjectPortModel portModel = projectModel.idToPortModel(Integer.parseInt(selectModel.getStyle()));
                        if (portModel != null) {
                            style = portModel.sensorStyleStr;
                        }
                    } else {
                        style = selectModel.getStyle();
                    }
                    // Option lists come from the dependent cell's selectsMap, keyed by the driving
                    // style. A style with no entry leaves the list null, and getView then shows
                    // that row blank.
                    if (changeCellModel.getSelectsMap() == null) {
                        changeCellModel.selectsList = null;
                    } else {
                        changeCellModel.selectsList = changeCellModel.getSelectsMap().get(style);
                    }
                    // On init the stored parameter picks the selection; otherwise the first option
                    // is chosen.
                    if (isInit) {
                        changeCellModel.styleToSelectIndex((String) editControlModel.parametersMap.get(changeCellModel.getKey()));
                    } else {
                        changeCellModel.selectIndex = 0;
                    }
                    break;
                }
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR: {
                    VPEditControlSelectModel selectModel = cellModel.getSelectModel();
                    // Sensor dependents are keyed by the driving cell's own option style. On init
                    // the selection comes from the control's parameters or, when editing a port,
                    // from the port's sensor style.
                    changeCellModel.selectsList = changeCellModel.getSelectsMap().get(selectModel.getStyle());
                    if (isInit) {
                        switch (editStyle) {
                            case ENUM_VP_EDIT_CONTROL:
                                changeCellModel.styleToSelectIndex((String) editControlModel.parametersMap.get(changeCellModel.getKey()));
                                break;
                            case ENUM_VP_EDIT_PORT:
                                changeCellModel.styleToSelectIndex(editPortModel.sensorStyleStr);
                                break;
                        }
                    } else {
                        changeCellModel.selectIndex = 0;
                    }
                    break;
                }
            }
            // Marking the dependents as calculated stops refreshPageModel from overwriting the
            // selection just set.
            changeCellModel.isNeedCalculate = false;
        }
    }

    private String getValueName(Map parametersMap) {
        // The label comes from cell (1,0): an option name for select and RFID rows, or the "value"
        // parameter for the listed typed rows. Plain INPUT and INPUT_CHANGE rows are not listed
        // and get the fallback. A missing or empty name gives the default value text, so float
        // "2.5" gives "2.5".
        VPEditControlCellModel parameterCellModel = pageModel.indexPathToCellModel(1, 0);
        String name = null;
        if (parameterCellModel != null) {
            switch (parameterCellModel.getStyle()) {
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT: // 选择
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_RFID:
                    name = parameterCellModel.getSelectModel().getName();
                    break;
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG: // 输入框
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT:
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING:
                case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII:
                    name = (String) parametersMap.get("value");
                    break;
            }
        }
        if (name == null || name.length() == 0) {
            name = "值";
        }
        return name;
    }

    /**
     * Acts on the row saved by the long press. The name is changed on the model in place before
     * the delegate is told, so the list shows the new name even without a delegate.
     */
    private void renameProject() {
        final VPProjectItemModel model = projectItemsList.get(selectProjectIndex);
        final EditText editText = new EditText(context);
        editText.setHint("请输入项目名");
        editText.setText(model.projectName);
        new AlertDialog.Builder(context)
                .setTitle("添加项目")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The model is looked up again when OK is pressed, using
                        // selectProjectIndex as it is at that moment.
                        VPProjectItemModel model = projectItemsList.get(selectProjectIndex);
                        model.projectName = editText.getText().toString();
                        if (delegate != null) {
                            delegate.renameProject(model);
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    private void addProject() {
        final EditText editText = new EditText(this.context);
        editText.setHint("请输入项目名");
        // Suggests a numbered name from VPService's projectItemsIndex plus one, so index 4 gives
        // "项目 5".
        editText.setText(String.valueOf("项目 " + (VPService.sharedInstance().projectItemsIndex + 1)));
        new AlertDialog.Builder(this.context)
                .setTitle("添加项目")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String projectName = editText.getText().toString();
                        // An empty name shows a message and skips the delegate, while the dialog
                        // itself still closes, because AlertDialog buttons dismiss it.
                        if (projectName.length() == 0) {
                            GlobalMsgView.showMsg(context, "请输入项目名");
                            return;
                        }
                        if (delegate != null) {
                            delegate.addProject(projectName);
                        }
                        // The new project appears only if the delegate added it to the shared
                        // projectItemsList.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Removal is left to the delegate; nothing is taken out of the list here.
     */
    private void deleteProject() {
        if (delegate != null) {
            delegate.deleteProject(projectItemsList.get(selectProjectIndex));
        }
    }



    /**
     * 通过Position计算出 编辑Cell的下标
     */
    private void positionToEditIndex(int position) {
        // Walks the groups, using one position for each group row and then the group's cells. With
        // two groups of two cells, position 4 becomes (1,0): group 0 leaves 4-1-2 = 1, and group
        // 1's row brings it to 0. A group's own row resolves to that group's first cell.
        int editRootIndex = 0;
        int editItemIndex = 0;
        if (pageModel.getGroupsList() != null && pageModel.getGroupsList().size() > 0) {
            for (VPEditControlSectionGroupModel groupModel: pageModel.getGroupsList()) {
                editItemIndex = 0;
                position--;
                if (position <= 0) {
                    break;
                }
                if (groupModel.getCellsList() != null && groupModel.getCellsList().size() > 0) {
                    if (position < groupModel.getCellsList().size()) {
                        editItemIndex = position;
                        break;
                    }
                    position -= groupModel.getCellsList().size();
                }
                editRootIndex++;
            }
        }
        this.editRootIndex = editRootIndex;
        this.editItemIndex = editItemIndex;
    }

    /**
     * Turns a group and cell index into a list position. Counting starts at 1 for group 0's row,
     * which leaves room for the header view at position 0. Example: with two groups of two cells
     * each, (1, 0) gives 1 + 2 + 1 + 1 = 5. That equals adapter position 4 plus the header.
     */
    private int editIndexToPosition(int root, int item) {
        // getChildAt only reaches rows that are currently attached, so callers take the first
        // visible position off this index.
        int position = 0;
        // A group with no cells still counts one row, matching getCount.
        if (pageModel.getGroupsList() != null && pageModel.getGroupsList().size() > 0) {
            VPEditControlSectionGroupModel groupModel;
            for (int i = 0; i < pageModel.getGroupsList().size(); i++) {
                groupModel = pageModel.getGroupsList().get(i);
                position++;
                if (root == i) {
                    if (groupModel.getCellsList() != null && groupModel.getCellsList().size() != 0) {
                        for (int j = 0; j < groupModel.getCellsList().size(); j++) {
                            position++;
                            if (j == item) return position;
                        }
                        continue;
                    }
                    // A target group without cells yields the position of its own row.
                    return position;
                } else if (groupModel.getCellsList() != null && groupModel.getCellsList().size() > 0) {
                    position += groupModel.getCellsList().size();
                }
            }
        }
        // A group index past the end returns the total number of adapter rows.
        return position;
    }

    /**
     * Flattens the page model in group order, with a row for each group followed by a row for each
     * of its cells; project mode shows one row per project instead.
     */
    private class VPEditControlAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Project mode needs initEditProject to have set projectItemsList first.
            int size = 0;
            switch (editStyle) {
                case ENUM_VP_EDIT_PROJECT:
                    size = projectItemsList.size();
                    break;
                default:
                    if (pageModel.getGroupsList() != null && pageModel.getGroupsList().size() > 0) {
                        for (VPEditControlSectionGroupModel groupModel: pageModel.getGroupsList()) {
                            size++;
                            if (groupModel.getCellsList() != null && groupModel.getCellsList().size() > 0) {
                                for (VPEditControlCellModel model: groupModel.getCellsList()) {
                                    size++;
                                }
                            }
                        }
                    }
                    break;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Walks the groups and cells in the same order getCount counts them; a position past
            // the end gives null.
            Object object = null;
            switch (editStyle) {
                case ENUM_VP_EDIT_PROJECT:
                    object = projectItemsList.get(position);
                    break;
                default:
                    int index = 0;
                    for (VPEditControlSectionGroupModel model: pageModel.getGroupsList()) {
                        object = model;
                        if (index++ == position) {
                            return object;
                        }
                        if (model.getCellsList() != null && model.getCellsList().size() > 0) {
                            for (VPEditControlCellModel cellModel: model.getCellsList()) {
                                object = cellModel;
                                if (index++ == position) {
                                    return object;
                                }
                            }
                        }
                    }
                    object = null;
                    break;
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * No row is clickable as a list item; taps arrive through the listeners and delegates set
         * on each row view.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row view is built on every call and the recycled view is not reused, so typed
            // text lives only in the row while it stays attached.
            Object object = getItem(position);
            switch (editStyle) {
                case ENUM_VP_EDIT_PROJECT: {
                    VPProjectItemTableViewCell cell = new VPProjectItemTableViewCell(context);
                    view = cell;
                    VPProjectItemModel model = (VPProjectItemModel) object;
                    boolean isSelect = false;
                    if (model.getProjectFileName().equals(selectProjectFileName)) {
                        isSelect = true;
                    }
                    cell.setModel(model, isSelect);
                    cell.setOnClickListener(itemClickListener);
                    cell.setOnLongClickListener(itemLongClickListener);
                    break;
                }
                default:
                    // Group rows show a section header only when they have cells and a title;
                    // otherwise they fall through to the blank view.
                    if (object instanceof VPEditControlSectionGroupModel) {
                        VPEditControlSectionGroupModel groupModel = (VPEditControlSectionGroupModel) object;
                        if (groupModel.getCellsList() != null && groupModel.getCellsList().size() > 0
                                && groupModel.getGroupTitle() != null) {
                            VPEditControlHeaderSection section = new VPEditControlHeaderSection(context);
                            view = section;
                            section.setModel(groupModel);
                            break;
                        }
                    } else if (object instanceof VPEditControlCellModel) {
                        VPEditControlCellModel cellModel = (VPEditControlCellModel) object;
                        switch (cellModel.getStyle()) {
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON: // 跳转
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DIS_LINE:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DELETE:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_GROUP: {
                                VPEditControlButtonTableViewCell cell = new VPEditControlButtonTableViewCell(context);
                                view = cell;
                                cell.setModel(cellModel, pageColor);
                                // Button and select rows keep their adapter position and report
                                // back to this view, which maps that position to edit indexes.
                                cell.delegate = VPEditControlListView.this;
                                cell.position = position;
                                return view;
                            }
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT: // 文本
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_NEG:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_FLOAT:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_STRING:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_ASCII:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_INPUT_CHANGE: {
                                VPEditControlInputTableViewCell cell = new VPEditControlInputTableViewCell(context);
                                view = cell;
                                cell.setModel(cellModel, pageColor);
                                return view;
                            }
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT: // 选择
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_SENSOR:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_READ:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_PERFORM:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_CHANGE_CELL:
                            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_SELECT_RFID:
                                // A select row with no options falls through to the blank view.
                                if (cellModel.selectsList != null && cellModel.selectsList.size() > 0) {
                                    VPEditControlSelectTableViewCell cell = new VPEditControlSelectTableViewCell(context);
                                    view = cell;
                                    cell.setModel(cellModel, pageColor);
                                    cell.delegate = VPEditControlListView.this;
                                    cell.position = position;
                                    return view;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // 无可显示内容时使用空白视图
                    view = new View(context);
                    break;
            }
            return view;
        }
    }

    /**
     * 项目被点击
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selecting a project reaches the host only through the delegate; nothing changes
            // locally.
            if (delegate != null) {
                // indexOfChild counts only attached children, so the first visible position is
                // added to get the list position; subtracting one removes the header view.
                int index = getFirstVisiblePosition() + indexOfChild(view) - 1;
                VPProjectItemModel model = projectItemsList.get(index);
                delegate.selectProject(model);
            }
        }
    };

    private OnLongClickListener itemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (delegate != null) {
                // The index is stored so that the later rename or delete choice from the action
                // sheet acts on this row. The first visible position turns the child index into a
                // list position, and one is taken off for the header view.
                selectProjectIndex = getFirstVisiblePosition() + indexOfChild(v) - 1;
                ActionSheet.createBuilder(context, fragmentManager)
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("重命名", "删除")
                        .setCancelableOnTouchOutside(true)
                        .setListener(VPEditControlListView.this).show();
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };
}
