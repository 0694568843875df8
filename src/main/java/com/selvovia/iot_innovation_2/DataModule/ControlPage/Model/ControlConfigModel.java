/*
 * Loads the "control-config" JSON dictionary once, at construction, and turns each key's array of
 * JSON objects into a list of VPEditControlSelectModel. The result is kept as a key-to-list map,
 * and getConfigMap returns that same map rather than a copy.
 */
package com.selvovia.iot_innovation_2.DataModule.ControlPage.Model;

import android.content.Context;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSelectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlConfigModel {
    private Map<String, List> configMap;
    public ControlConfigModel(Context context) {
        Map<String, Object> configJsonMap = GlobalTools.getJsonDic(context, "control-config");
        Map<String, List> configModelMap = new HashMap<>();
        for (String key : configJsonMap.keySet()) {
            // Each value is cast without checking to a list of maps, so a key whose value is not a
            // JSON array fails here with a ClassCastException.
            List<Map> selectJsonList = (List<Map>) configJsonMap.get(key);
            List<VPEditControlSelectModel> selectModelList = new ArrayList<>();
            for (Map selectJsonMap : selectJsonList) {
                selectModelList.add(VPEditControlSelectModel.parsingWithJson(selectJsonMap));
            }
            configModelMap.put(key, selectModelList);
        }
        this.configMap = configModelMap;
    }

    public Map<String, List> getConfigMap() {
        return configMap;
    }
}
