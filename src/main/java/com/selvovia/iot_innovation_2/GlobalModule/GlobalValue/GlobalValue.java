/*
 * Holds app-wide constants: the name and keys of one shared-preferences file, a server address
 * picked by AppState, and the screen metrics that MainActivity fills in at startup. kAdapter and
 * kAdapterF turn layout sizes into pixels by multiplying by kSCALE. kSCALE stays 0 until
 * MainActivity sets it, so both helpers return 0 before then.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalValue;

import android.app.Application;

public class GlobalValue extends Application {

    public static final int AppState = 0;
    public static final int MainTabBarIndex = 0;

    public static float kSCALE;
    public static int kSCREEN_WIDTH;
    public static int kSCREEN_HEIGHT;

    public static final String SP_XML_NAME = "noc_sp";
    public static final String HARDWARE_VERSION_KEY = "HardwareVersionKey";
    public static final String CLOUD_WIFI_SSID_KEY = "CloudWifiSSIDKey";
    public static final String CLOUD_WIFI_PASSWORD_KEY = "CloudWifiPasswordKey";
    public static final String PROJECT_FILE_NAME_KEY = "ProjectFileNameKey";
    public static final String HOME_PAGE_TITLE_KEY = "HomePageTitleKey";
    public static final String HOME_PAGE_PHOTOS_KEY = "HomePagePhotosKey";


    /**
     * AppState is a final 0, so only the first case is ever taken. A value outside 0 to 2 would
     * return an empty string.
     */
    public static String AppHTTPServerBaseURL () {


        String url = "";

        switch (AppState) {

            case 0: {// 物联创新

                url = "tcp://iot-server.example:12345";

            }

                break;

            case 1:{ // 测试地址

                url = "http://test-server.example/sc/SG.jpeg";

            }

                break;
            case 2: {// 物联创新-测试

                url = "tcp://dev-server.example:12345";

            }

                break;
            default:
                break;
        }

        return url;

    }

    public static float kAdapterF(float width) {
        return kSCALE * width;
    }

    /**
     * Casts after multiplying, so the fraction is dropped: with kSCALE 2.5, kAdapter(28) is 70 and
     * kAdapter(1.3f) is 3.
     */
    public static int kAdapter(float width) {
        return (int)(kSCALE * width);
    }

}
