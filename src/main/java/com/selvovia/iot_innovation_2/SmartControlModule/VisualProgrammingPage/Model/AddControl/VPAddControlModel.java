/*
 * Reads the add-control JSON configuration and turns each category list into control models
 * through the service's config, style and project maps. For each control it builds a matching draw
 * model. Both maps use the same category keys, and draw list index i belongs to config list index
 * i. Categories that parse to no controls are left out of both maps.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.AddControl;

import android.content.Context;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPAddControlModel {
    private Map<String, List<VPProjectControlModel>> addControlsConfigMap;
    private Map<String, List<VPAddControlDrawModel>> addControlsDrawMap;

    public static VPAddControlModel parsingData (Context context, VPService vpService) {
        VPAddControlModel model = new VPAddControlModel();
        // This is an unchecked cast: the top-level JSON is taken to be a map from category key to
        // a list of object maps, and other shapes fail later when the loop reads it.
        Map<String,List<Map>> addControlJsonMap = (Map<String, List<Map>>) (Map) GlobalTools.getJsonDic(context, "noc-add-control-config");
        Map<String, List<VPProjectControlModel>> addControlsConfigMap = new HashMap<>();
        Map<String, List<VPAddControlDrawModel>> addControlsDrawMap = new HashMap<>();
        for (String key: addControlJsonMap.keySet()) {
            List<VPProjectControlModel> addControlsList = model.jsonArrayKeyToModelArray(addControlJsonMap.get(key),vpService);
            // Empty parsed lists are skipped, so every key in either map holds at least one
            // control. This happens, for example, when the service has no project model yet.
            if (addControlsList != null && addControlsList.size()>0) {
                addControlsConfigMap.put(key,addControlsList);
                List<VPAddControlDrawModel> addControlsDrawList = new ArrayList<>();
                for (VPProjectControlModel controlModel :addControlsList) {
                    addControlsDrawList.add(VPAddControlDrawModel.initWithControl(controlModel));
                }
                addControlsDrawMap.put(key, addControlsDrawList);
            }
        }

        model.addControlsConfigMap = addControlsConfigMap;
        model.addControlsDrawMap = addControlsDrawMap;
        return model;
    }

    public Map<String, List<VPProjectControlModel>> getAddControlsConfigMap() {
        return addControlsConfigMap;
    }
    public Map<String, List<VPAddControlDrawModel>> getAddControlsDrawMap() {
        return addControlsDrawMap;
    }

    /**
     * Each entry is parsed against the service's current project model. When that model is null,
     * the result is an empty list rather than null, so the caller's size check drops the category.
     */
    private List<VPProjectControlModel> jsonArrayKeyToModelArray (List<Map> jsonList, VPService vpService) {
        List<VPProjectControlModel> controlsList = new ArrayList<>();
        if (vpService.getPModel() != null) {
            for (Map jsonMap : jsonList) {
                VPProjectControlModel model = VPProjectControlModel.parsingJson(jsonMap, vpService.getConfigMap(), vpService.getStyleMap(), vpService.getPModel());
                controlsList.add(model);
            }
        }
        return controlsList;
    }
}
