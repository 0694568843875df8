/*
 * Shows modal alert dialogs whose single button only dismisses them. showErrorMsg looks up its
 * text by error code in a JSON map that GlobalTools loads under the name "noc-error".
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalView;

import android.app.AlertDialog;
import android.content.Context;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

import java.util.Map;

public class GlobalMsgView {
    public  static void showMsg(Context context, String msg) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }

    public  static void showStatusCode(Context context, int statusCode) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("HTTP请求错误：" + statusCode).setPositiveButton("确定", null).show();
    }

    public  static void showUpdateMsg(Context context) {
        GlobalMsgView.showMsg(context, "暂时不支持！");
    }

    public static void showErrorMsg(Context context, String errorCode) {
        // The double cast turns the raw map into a string map without checking any value. A code
        // missing from the map gives null, and the dialog then shows no message text.
        Map<String, String> jsonDic = (Map<String, String>) (Map) GlobalTools.getJsonDic(context, "noc-error");
        String errorMsg = jsonDic.get(errorCode);
        new AlertDialog.Builder(context).setTitle("错误提示").setMessage(errorMsg).setPositiveButton("确定", null).show();
    }
}
