/*
 * Pairs a script string with its numeric type and start id; the VP_SCRIPT_* constants are the type
 * values, from 0 (none) to 10 (switch).
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

public class VPScriptModel {
    public String script;   // 当前脚本 (字符串)
    public int style;       // 当前脚本类型
    public int startId;     // 当前脚本 id

    // Enum
    public static final int VP_SCRIPT_NO = 0; // 无
    public static final int VP_SCRIPT_ASS = 1; // 剥离赋值
    public static final int VP_SCRIPT_GO = 2; // 脚本组
    public static final int VP_SCRIPT_DELAY = 3; // 延迟脚本
    public static final int VP_SCRIPT_READ = 4; // 读脚本
    public static final int VP_SCRIPT_PERFORM = 5; // 执行脚本
    public static final int VP_SCRIPT_MATH_OPERATOR = 6; // 数学运算符脚本
    public static final int VP_SCRIPT_FUNC_BASIS = 7; // 函数基础脚本
    public static final int VP_SCRIPT_LOGIC_OPERATOR = 8; // 逻辑运算符脚本
    public static final int VP_SCRIPT_IF = 9; // if脚本
    public static final int VP_SCRIPT_SWITCH = 10; // switch脚本

    /**
     * The argument order is script, id, type, which differs from the field order, so callers must
     * pass the id before the type.
     */
    public VPScriptModel(String script, int startId, int style) {
        this.script = script;
        this.startId = startId;
        this.style = style;
    }
}
