/*
 * Holds one home-page photo entry and converts it to and from the map form that is stored as JSON
 * in SharedPreferences.
 */
package com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomePhotosSettingPage.Model;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页图片 模型
 */
public class HomePhotoModel {
    public String photoName; // 默认图片为资源名，用户图片为Base64编码的文件路径
    public boolean isSelect; // 是否选中
    public boolean isDefaultPhoto; // 是否默认（内置）图片

    /**
     * The keys must match those read in parsingJson.
     */
    public Map getJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("photoName", photoName);
        map.put("isSelect", isSelect);
        map.put("isDefaultPhoto", isDefaultPhoto);
        return map;
    }

    public static HomePhotoModel parsingJson(Map json) {
        HomePhotoModel model = new HomePhotoModel();
        model.photoName = (String) json.get("photoName");
        // The booleans go through GlobalTools.objectToBoolean rather than a cast. A missing
        // photoName key leaves photoName null.
        model.isSelect = GlobalTools.objectToBoolean(json.get("isSelect"));
        model.isDefaultPhoto = GlobalTools.objectToBoolean(json.get("isDefaultPhoto"));
        return model;
    }
}
