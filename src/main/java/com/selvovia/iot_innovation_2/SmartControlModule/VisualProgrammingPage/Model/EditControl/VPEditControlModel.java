/*
 * Builds the sections of an edit form for one control type from the noc-edit-control-config JSON
 * that GlobalTools loads. parsingWithControlTypeStyle turns the numeric type into its key through
 * VPTools and hands over to parsingWithKey. That method keeps each section
 * VPEditControlSectionGroupModel can parse. indexPathToCellModel then looks up a cell by section
 * and row.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl;

import android.content.Context;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VPEditControlModel {
    private List<VPEditControlSectionGroupModel> groupsList; // 组列表 (每个 Array 为一个 区域)

    // Public
    /** 通过 view style 与总体配置进行组装 */
    public void parsingWithControlTypeStyle(Context context, int controlTypeStyle) {
        // 转化为对应的 key
        String key = VPTools.controlTypeToTypeStr(controlTypeStyle);
        this.parsingWithKey(context, key);
    }
    /** 通过 view key 与总体配置进行组装 */
    public void parsingWithKey(Context context, String key) {
        // 获取配置
        Map<String, Object> jsonMap = GlobalTools.getJsonDic(context, "noc-edit-control-config");

        // List<section> array
        List<Map> jsonList = (List) jsonMap.get(key);

        // If the key is absent, groupsList keeps its previous value, which is null before any
        // successful parse.
        if(jsonList != null) {
            List<VPEditControlSectionGroupModel> groupsList = new ArrayList<>();
            for (Map group_json : jsonList) {
                VPEditControlSectionGroupModel group_model = VPEditControlSectionGroupModel.parsingWithJson(group_json);
                if(group_model != null)
                    groupsList.add(group_model);
            }
            this.groupsList = groupsList;
        }
    }

    /** 通过对应的 indexPath 返回 cell model */
    public VPEditControlCellModel indexPathToCellModel(int section, int row) {
        // section and row must be in range; a section without a cells list returns null.
        VPEditControlSectionGroupModel groupModel = this.groupsList.get(section);
        if(groupModel.getCellsList() != null)
            return groupModel.getCellsList().get(row);
        else
            return null;
    }

    // Get
    public List<VPEditControlSectionGroupModel> getGroupsList() {
        return groupsList;
    }
}
