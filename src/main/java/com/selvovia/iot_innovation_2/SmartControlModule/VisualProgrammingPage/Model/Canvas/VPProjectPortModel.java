/*
 * Describes one port of a control: a main-controller id and a peripheral id combined into pId, a
 * direction string with its integer code, the peripheral data style and its sensor names. Ports
 * are built from a saved map by parsingJson or from ids by initWithControlId, and getJsonMap
 * writes the same keys back. The id setters keep pId current, while portStyle changes only when
 * calculatePortStyle runs after portStyleStr is set.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控件端口描述信息对象
 */
public class VPProjectPortModel {

    /**
     * 主控制芯片端口
     * */
    private int mainId;
    /**
     * Peripheral id, the low part of pId.
     */
    private int xpxsId;
    private int pId;

    /**
     * One of the ENUM_VPP_PORT_* codes; assigning portStyleStr directly does not update it until
     * calculatePortStyle is called.
     */
    private int portStyle;

    /**
     * 控件端口类型字符串 (input/output/extension/extension_ho)
     * */
    public String portStyleStr;

    /**
     * 外设模块数据格式
     * */
    public String sensorStyleStr;

    /**
     * setXpxsParameter appends to this list, so calling it twice stores two names.
     */
    public List<String> sensorNamesList = new ArrayList<>();

    /**
     * 设置主控信息
     * */
    public void setMainId(int mainId) {
        this.mainId = mainId;
        // Every id change recomputes pId, so it never lags behind mainId or xpxsId.
        calculatePortId();
    }

    /**
     * 设置外设模块信息
     * */
    public void setXpxsId(int xpxsId) {
        this.xpxsId = xpxsId;
        calculatePortId();
    }

    /**
     * 初始化参数
     * */
    public static VPProjectPortModel parsingJson(Map pPortMap) {
        VPProjectPortModel portModel = new VPProjectPortModel();
        portModel.setMainId(
                GlobalTools.objectToInt(pPortMap.get("main_id")));
        portModel.setXpxsId(
                GlobalTools.objectToInt(pPortMap.get("xpxs_id")));
        // Keeps the default empty list when the key is absent, because getJsonMap leaves out an
        // empty list.
        if (pPortMap.get("sensor_names") != null) {
            // The map's own list object is kept rather than copied, so later appends land in that
            // list.
            portModel.sensorNamesList = (List) pPortMap.get("sensor_names");
        }
        portModel.portStyleStr = (String)pPortMap.get("port_style");
        // Runs after portStyleStr is set.
        portModel.calculatePortStyle();
        portModel.sensorStyleStr = (String) pPortMap.get("sensor_style");
        return portModel;
    }

    /**
     * 根据主控ID初始化端口描述对象
     * */
    public static VPProjectPortModel initWithControlId(int mainId, int xpxsId) {
        VPProjectPortModel portModel = new VPProjectPortModel();
        portModel.setMainId(mainId);
        portModel.setXpxsId(xpxsId);
        return portModel;
    }

    /**
     * 设置外设接口类型 并根据外设接口类型推算外设端口是否是输入还是输出
     * */
    public void setXpxsParameter(String xpxsParameter) {
        // The style codes listed below make the port an output; every other code makes it an
        // input.
        sensorStyleStr = xpxsParameter;
        int sensorStyle = DataModel.sensorStyleStrToStyle(xpxsParameter);
        switch (sensorStyle) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 25:
            case 26:
                portStyleStr = "output";
                break;
            default:
                portStyleStr = "input";
                break;
        }
        calculatePortStyle();
        // Adds the name for the parsed style, so the list grows with each call.
        sensorNamesList.add(DataModel.sensorStyleToName(sensorStyle));
    }

    /**
     * 根据端口类型输入/输出 计算端口类型数值
     * */
    public void calculatePortStyle() {
        // An unrecognised or missing style string leaves the port at ENUM_VPP_PORT_NO.
        int _portStyle = ENUM_VPP_PORT_NO;
        // A switch on a null String would throw, so null is mapped to an empty string first.
        switch (portStyleStr == null ? "" : portStyleStr) {
            case "input":
                _portStyle = ENUM_VPP_PORT_INPUT;
                break;
            case "output":
                _portStyle = ENUM_VPP_PORT_OUTPUT;
                break;
            case "extension":
                _portStyle = ENUM_VPP_PORT_EXTENSION;
                break;
            case "extension_ho":
                _portStyle = ENUM_VPP_PORT_EXTENSION_HO;
                break;
        }
        portStyle = _portStyle;
    }

    /**
     * 获取控件端口描述信息
     * */
    public Map getJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("main_id", mainId);
        map.put("xpxs_id", xpxsId);
        map.put("port_style", portStyleStr);
        map.put("sensor_style", sensorStyleStr);
        // The names are left out when empty; parsing the map back keeps an empty list.
        if (sensorNamesList != null && sensorNamesList.size() > 0) {
            map.put("sensor_names", sensorNamesList);
        }
        return map;
    }


    /**
     * 推算端口ID
     * */
    public static int calculatePortId(int mainId, int xpxsId) {
        // Example: mainId 3 and xpxsId 12 give 3012; two id pairs only map to distinct values
        // while xpxsId stays within 0..999.
        return mainId * 1000 + xpxsId;
    }

    private void calculatePortId() {
        pId = calculatePortId(mainId, xpxsId);
    }

    public int getPId() {
        return pId;
    }

    public int getMainId() {
        return mainId;
    }

    public int getXpxsId() {
        return xpxsId;
    }

    public int getPortStyle() {
        return portStyle;
    }

    /**
     * Consecutive codes 0 to 4: none, input, output, extension, extension_ho.
     */
    public final static int ENUM_VPP_PORT_NO = 0x00;
    public final static int ENUM_VPP_PORT_INPUT = ENUM_VPP_PORT_NO + 1;
    public final static int ENUM_VPP_PORT_OUTPUT = ENUM_VPP_PORT_INPUT + 1;
    public final static int ENUM_VPP_PORT_EXTENSION = ENUM_VPP_PORT_OUTPUT + 1;
    public final static int ENUM_VPP_PORT_EXTENSION_HO = ENUM_VPP_PORT_EXTENSION + 1;

}
