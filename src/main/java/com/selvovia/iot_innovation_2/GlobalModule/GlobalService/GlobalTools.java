/*
 * Stateless helpers used across the pages. They load JSON from assets through Gson and coerce the
 * loosely typed values Gson yields into int, float and boolean. They also look up and downsample
 * images, tint the status bar, run an AES/CTR transform and build a rounded rectangle path. The
 * JSON and cipher helpers catch every exception, print it and return null or an empty array, so
 * callers check the result instead of catching.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalService;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 全局工具
 */
public class GlobalTools {

    //MARK: JSON
    // 读取 assets/<name>.json 为 Map（数字为 Double）
    public static Map<String, Object> getJsonDic(Context context, String name) {
        try {
            InputStream is = context.getAssets().open(name + ".json");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Copies the whole asset into memory in 4 KB chunks before decoding, so the JSON is
            // parsed from one complete string.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            return jsonStringToMap(os.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // JSON字符串转Map，失败返回null
    public static Map<String, Object> jsonStringToMap(String jsonString) {
        try {
            // Under Object, Gson turns JSON numbers into Double. For example, {"refresh":10}
            // yields 10.0, which objectToInt turns back into 10.
            return new Gson().fromJson(jsonString, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // JSON字符串转List，失败返回null
    public static List<Object> jsonStringToList(String jsonString) {
        try {
            return new Gson().fromJson(jsonString, new TypeToken<List<Object>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //MARK: 类型转换（JSON 的数字为 Double，有时为 String；null 或无法转换为 0/false）
    public static int objectToInt(Object object) {
        if (object instanceof Number) {
            // Covers the Double values Gson produces. intValue truncates toward zero, so 9.9 gives
            // 9 and -9.9 gives -9.
            return ((Number) object).intValue();
        }
        if (object instanceof String) {
            try {
                // Parsing as double first lets "12.7" give 12, where Integer.parseInt would reject
                // it.
                return (int) Double.parseDouble(((String) object).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static float objectToFloat(Object object) {
        if (object instanceof Number) {
            return ((Number) object).floatValue();
        }
        if (object instanceof String) {
            try {
                return Float.parseFloat(((String) object).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean objectToBoolean(Object object) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof String) {
            // Examples: "TRUE" and "2" give true; "0", "false" and "abc" give false.
            return "true".equalsIgnoreCase((String) object) || objectToInt(object) != 0;
        }
        // null is neither Number nor String, so it becomes 0 and therefore false.
        return objectToInt(object) != 0;
    }

    //MARK: 图片
    // 按名字查找 mipmap 图片资源，找不到返回0
    public static int fileNameToResId(Context context, String fileName) {
        return context.getResources().getIdentifier(fileName, "mipmap", context.getPackageName());
    }

    // 按目标尺寸缩小采样读取图片文件
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the header to fill outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets. Example:
        // 1000x800 with 200x200 requested passes at 2 (500x400) and 4 (250x200) but not 8
        // (125x100), so it decodes at 1/4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 状态栏颜色
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Window.setStatusBarColor exists from API 21. On older versions the status bar is left as
        // it is.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the draw-bar-backgrounds flag set, or the
            // window ignores the color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    //MARK: 加密
    // AES/CTR 流加密：同一 key 与 iv 下，再调用一次即还原（收到的MQTT数据解密、发送的数据加密均用此方法）；失败返回空数组
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // CTR XORs the data with a keystream, so DECRYPT_MODE also encrypts. The key must be
            // 16, 24 or 32 bytes and the iv 16 bytes; otherwise init throws and the empty array
            // comes back.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    //MARK: 几何
    /**
     * 圆角矩形路径
     * @param frame 矩形
     * @param cornerRadii 圆角半径：左上、右上、右下、左下
     * @param lineThickness 线宽，路径向内缩半个线宽，描边不出界
     */
    public static Path cornerRoundedPathWithFrame(Rect frame, int[] cornerRadii, int lineThickness) {
        float inset = lineThickness * 0.5f;
        RectF rect = new RectF(frame);
        // Example: a line thickness of 2 insets each side by 1, so a centred stroke of width 2
        // ends exactly on the frame edge.
        rect.inset(inset, inset);
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            // Shrinking each radius by the inset keeps the curve concentric with the outer edge,
            // and negative results clamp to 0. cornerRadii needs four entries; x and y radii are
            // equal for each corner.
            float radius = Math.max(0, cornerRadii[i] - inset);
            radii[i * 2] = radius;
            radii[i * 2 + 1] = radius;
        }
        Path path = new Path();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        return path;
    }
}
