/*
 * One option of a select cell: a display name and a style string that identifies it. Each factory
 * fills the pair from a different source: a JSON map, a sensor style through DataModel, a port
 * (first sensor name and port id) or an RFID card (title and card number). initReadAndPerformNull
 * makes the "无" option with style "0". VPEditControlCellModel finds options by comparing style
 * strings.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model.RfidCardModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectPortModel;

import java.util.Map;

public class VPEditControlSelectModel {
    private String name;
    private String style;

    // Init
    /** 通过 jsonMap 创建一个 model */
    public static VPEditControlSelectModel parsingWithJson(Map json) {
        VPEditControlSelectModel model = new VPEditControlSelectModel();
        model.style = (String) json.get("style");
        model.name = (String) json.get("name");

        return model;
    }

    /** 通过 sensor jsonMap 创建一个 model */
    public static VPEditControlSelectModel parsingSensorWithJson(Map json) {
        VPEditControlSelectModel model = new VPEditControlSelectModel();
        model.style = (String) json.get("style");
        // The name comes from the sensor style, so any name in the map is ignored.
        int sensorStyle = DataModel.sensorStyleStrToStyle(model.style);
        model.name = DataModel.sensorStyleToName(sensorStyle);

        return model;
    }

    /** 通过 port 创建一个 model */
    public static VPEditControlSelectModel parsingWithPortModel(VPProjectPortModel portModel) {
        VPEditControlSelectModel model = new VPEditControlSelectModel();
        // A port with no sensor names leaves the name null.
        if(portModel.sensorNamesList != null && portModel.sensorNamesList.size() > 0)
            model.name = portModel.sensorNamesList.get(0);
        // The port id is stored as decimal text, e.g. id 3 becomes "3".
        model.style = String.valueOf(portModel.getPId());

        return model;
    }

    /** 通过 Rfid 创建一个 model */
    public static VPEditControlSelectModel parsingWithRfidModel(RfidCardModel rfidModel) {
        VPEditControlSelectModel model = new VPEditControlSelectModel();
        model.name = rfidModel.getCardTitle();
        // The card number doubles as the option's style, so style lookups match on it.
        model.style = rfidModel.getCardNumber();

        return model;
    }

    /** 初始化 '无' ('ReadSelect' Or 'PerformSelect') 效果 */
    public static VPEditControlSelectModel initReadAndPerformNull() {
        VPEditControlSelectModel model = new VPEditControlSelectModel();
        model.name = "无";
        model.style = "0";

        return model;
    }

    // Get
    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }
}
