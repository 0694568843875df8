/*
 * Immutable card record of a number and a title that converts to and from the map form stored in
 * the project.
 */
package com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * RFID卡 模型（保存在项目的 "rs" 中）
 */
public class RfidCardModel {
    private String cardNumber; // 卡号
    private String cardTitle; // 卡名称

    public RfidCardModel(String cardNumber, String cardTitle) {
        this.cardNumber = cardNumber;
        this.cardTitle = cardTitle;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    /**
     * The map keys are number and title.
     */
    public Map getJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("number", cardNumber);
        map.put("title", cardTitle);
        return map;
    }

    /**
     * Reads the same keys that getJsonMap writes; a missing key gives a null field.
     */
    public static RfidCardModel parsingJson(Map json) {
        return new RfidCardModel((String) json.get("number"), (String) json.get("title"));
    }
}
