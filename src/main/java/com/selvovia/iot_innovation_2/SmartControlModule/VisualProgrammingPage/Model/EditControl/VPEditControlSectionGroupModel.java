/*
 * Holds one section of the edit form: a title, a subtitle and the cell rows currently shown.
 * Parsing reads an optional fixed cells list and an optional cells_dic of alternative lists.
 * styleToCellsArray later switches cellsList to one of the alternatives, chosen through
 * cells_dic_keys when present. cleanCellsArray resets the current rows and drops them. A section
 * is created only if cells or cells_dic exists.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPEditControlSectionGroupModel {
    private String groupTitle;    // 组标题
    private String groupSubtitle; // 组副标题

    private List<VPEditControlCellModel> cellsList; // 每一行列表

    // cells_dic & cells_dic_keys :
    // 此处应有三种量 一种为 model 列表, 一种为 model dic key, 一种为 model dic value
    // value 转义后即为 model, 通过 key 转义即可得到 value
    private Map<String, List> cellsModelMap; // <String, List<VPEditControlCellModel>>
    /**
     * Maps each cells_dic key to the style strings that select its list.
     */
    private Map<String, List> cellsModelKeysMap; // <String, List<String>>

    // Set
    /** 通过一个 json 生成一个正确的 control */
    public static VPEditControlSectionGroupModel parsingWithJson(Map json) {
        VPEditControlSectionGroupModel model = null;

        // 同一个类型的 cells
        List<Map> jsonList = (List) json.get("cells");
        // Stays null without a cells entry; a list whose cells all failed to parse is kept as an
        // empty list and still counts as present.
        List<VPEditControlCellModel> cellsList = null;

        if(jsonList != null) {
            cellsList = new ArrayList<>();

            for (Map cell_json : jsonList) {
                VPEditControlCellModel model_cell = VPEditControlCellModel.parsingWithJson(cell_json);
                if(model_cell != null)
                    cellsList.add(model_cell);
            }
        }

        // cells_dic 配置
        Map<String, List> jsonMap = (Map) json.get("cells_dic");
        Map<String, List> cellsModelMap = null;

        if(jsonMap != null) {
            Map<String, List> map = new HashMap<>();
            for (String key : jsonMap.keySet()) {
                jsonList = jsonMap.get(key);
                List<VPEditControlCellModel> modelsList = new ArrayList<>();
                // As with cells, entries whose parsing returns null are skipped.
                for (Map json_cell_ : jsonList) {
                    VPEditControlCellModel model_ = VPEditControlCellModel.parsingWithJson(json_cell_);
                    if(model_ != null)
                        modelsList.add(model_);
                }
                // Unlike option maps, a key whose cells all fail to parse is still stored, with an
                // empty list.
                map.put(key, modelsList);
            }
            cellsModelMap = map;
        }
        
        // 进行检测 cells 与 cells_dic 至少存在一个
        if(cellsList != null || jsonMap != null) {
            model = new VPEditControlSectionGroupModel();
            model.groupTitle = (String) json.get("group_title");
            model.groupSubtitle = (String) json.get("group_subtitle");

            model.cellsList = cellsList;
            model.cellsModelMap = cellsModelMap;

            Map<String, List> cellsModelKeysMap = (Map) json.get("cells_dic_keys");
            model.cellsModelKeysMap = cellsModelKeysMap;
        }

        return model;
    }

    /** 按 style 从 cells_dic 中选取 cells 列表, 存在 cells_dic_keys 时经其映射到 cells_dic 的关键字 */
    public void styleToCellsArray(String style) {
        // Every key whose style list contains the style assigns its cells, so the last match in
        // iteration order wins; with no match cellsList is left unchanged.
        if(this.cellsModelKeysMap != null && this.cellsModelKeysMap.size() > 0) {
            for (String key : this.cellsModelKeysMap.keySet()) {
                List<String> keysList = this.cellsModelKeysMap.get(key);
                for (String key_ : keysList) {
                    if(style.equals(key_)) {
                        this.cellsList = this.cellsModelMap.get(key);
                    }
                }
            }

        }
        else {
            // Without a key mapping, the style itself is the cells_dic key; an unknown style sets
            // cellsList to null.
            this.cellsList = cellsModelMap.get(style);
        }
    }

    /** 将所有 cells 重设并清空 (选择位置与标题还原) */
    public void cleanCellsArray() {
        // 非空
        if(this.cellsList != null) {
            // 遍历清空
            for (VPEditControlCellModel cellModel : this.cellsList) {
                // These cell objects also sit in cellsModelMap, so the reset carries over when the
                // same list is chosen again.
                cellModel.selectIndex = 0;
                cellModel.title = null;
            }

            // 将所有内容清空
            this.cellsList = null;
        }
    }

    // Get
    public String getGroupTitle() {
        return groupTitle;
    }

    public String getGroupSubtitle() {
        return groupSubtitle;
    }

    public List<VPEditControlCellModel> getCellsList() {
        return cellsList;
    }

    public Map<String, List> getCellsModelMap() {
        return cellsModelMap;
    }

    public Map<String, List> getCellsModelKeysMap() {
        return cellsModelKeysMap;
    }
}
