/*
 * Draws a live curve for the sensor selected in DataModel. There is one CurveLayout per entry of
 * getCurveRefreshDicsList, and the nav title view chooses which one is visible. onCreate sets each
 * layout's axes from its entry's refresh interval and gives the titles to the nav view. onResume
 * posts a Runnable on the main-thread Handler; it calls refreshCurve and reposts itself every 1000
 * ms until onPause removes it. Each refresh reads the shared DataModel fields (selected sensor
 * index, selected sensors list, curve numbers), rescales the Y axis of the chosen layout and
 * passes it the rows.
 */
package com.selvovia.iot_innovation_2.DataModule.CurvePage.Controller;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.CurvePage.View.CurveLayout;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalNavTitleView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 实时曲线: 输入数据页选中传感器的最近一分钟 / 最近一小时曲线 (DataModel 的曲线数据), 打开期间每秒刷新
 */
public class CurvePageActivity extends AppCompatActivity implements GlobalNavTitleView.GlobalNavTitleViewDelegate {

    //数据模型
    private DataModel dataModel;

    //界面
    private GlobalNavTitleView navTitleView;
    /**
     * onCreate indexes this array with the positions of refreshDicsList, and refreshCurve indexes
     * it with the nav title index, so it must hold at least as many layouts as there are refresh
     * entries.
     */
    private CurveLayout[] curveLayouts;   // 下标同 getCurveRefreshDicsList: 0-分钟, 1-小时
    private TextView sensorTextView;

    //刷新
    private Handler uiHandler = new Handler();
    /**
     * uiHandler was created with the activity on the main thread, so run executes there and may
     * touch views. Reposting itself gives a steady one-second loop, and removeCallbacks in onPause
     * drops the pending post.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCurve();
            uiHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curve_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);
        dataModel = DataModel.sharedInstance();

        findViewById(R.id.curve_nav_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sensorTextView = (TextView) findViewById(R.id.curve_sensor_text_view);
        curveLayouts = new CurveLayout[]{(CurveLayout) findViewById(R.id.curve_minute_layout),
                (CurveLayout) findViewById(R.id.curve_hour_layout)};

        // 标题与X轴: 每个刷新间隔一格, 共6格; 一分钟以秒为单位, 一小时以分钟为单位
        List<Map> refreshDicsList = dataModel.getCurveRefreshDicsList();
        String[] titlesArray = new String[refreshDicsList.size()];
        for (int i = 0; i < refreshDicsList.size(); i++) {
            Map refreshDic = refreshDicsList.get(i);
            titlesArray[i] = (String) refreshDic.get("title");
            int seconds = GlobalTools.objectToInt(refreshDic.get("refresh"));
            CurveLayout curveLayout = curveLayouts[i];
            curveLayout.horizontalUnitsCount = 6;
            curveLayout.horizontalStartNumber = 0;
            // Example: refresh 10 gives 10 per unit, so the axis runs 0 to 60 seconds. Refresh 600
            // gives 600 / 60 = 10 per unit, so it runs 0 to 60 minutes.
            curveLayout.horizontalUnitNumber = seconds < 60 ? seconds : seconds / 60;
            curveLayout.verticalStartNumber = 0;
            curveLayout.verticalMaxNumber = 100;
            curveLayout.numbersList = Arrays.asList("0", "0");  // 首次布局先画无数据的平线
        }
        navTitleView = (GlobalNavTitleView) findViewById(R.id.curve_nav_title_view);
        navTitleView.setTitlesArray(this, titlesArray);
        navTitleView.delegate = this;
        navTitleView.touchInterval = 180l;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting without delay draws the first refresh as soon as the page shows, instead of one
        // second later.
        uiHandler.post(refreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHandler.removeCallbacks(refreshRunnable);
    }

    //交互
    @Override
    public void navTitleViewTouchButtonWithIndex(int index) {
        for (int i = 0; i < curveLayouts.length; i++) {
            // INVISIBLE rather than GONE keeps the hidden layout's space, so switching does not
            // shift the page.
            curveLayouts[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        // setSelectIndex 在通知之后才修改下标, 所以按 index 刷新
        refreshCurve(index);
    }

    private void refreshCurve() {
        // The timer path follows whichever tab the nav view currently reports.
        refreshCurve(navTitleView.getSelectIndex());
    }

    // 刷新选中传感器的曲线, 无数据时 CurveLayout 画一条平线
    private void refreshCurve(int index) {
        int sensorIndex = dataModel.selectSensorIndexPath;
        List<SensorModel> selectSensorsList = dataModel.selectSensorsModelList;
        List<List> curveNumbersList = dataModel.getCurveNumbersList();
        List<List> numbersList = null;
        // If the index is out of range or a list is missing, numbersList stays null and the sensor
        // label keeps its previous text.
        if (curveNumbersList != null && selectSensorsList != null && sensorIndex > -1 && sensorIndex < selectSensorsList.size()) {
            SensorModel sensor = selectSensorsList.get(sensorIndex);
            sensorTextView.setText(sensor.getSensorName() + " " + DataModel.sensorsUnitArray[sensor.getSensorStyle()]);
            numbersList = curveNumbersList.get(index);
        }

        // Y轴: 从0(或最小负值)到最大值的1.25倍, 取10的倍数, 至少100
        float minNumber = 0;
        float maxNumber = 0;
        if (numbersList != null) {
            for (List numbers : numbersList) {
                // Each row holds one String value per selected sensor, so the sensor's column is
                // read from every row.
                float number = Float.parseFloat((String) numbers.get(sensorIndex));
                minNumber = Math.min(minNumber, number);
                maxNumber = Math.max(maxNumber, number);
            }
        }
        CurveLayout curveLayout = curveLayouts[index];
        // Example: a minimum of -23 gives floor(-2.3) = -3, so the axis starts at -30. Without
        // negative values it stays at 0.
        curveLayout.verticalStartNumber = (int) Math.floor(minNumber / 10) * 10;
        // Example: a maximum of 90 gives 112.5, ceil(11.25) = 12, so the axis ends at 120. A
        // maximum of 40 gives 50, so the floor of 100 applies.
        curveLayout.verticalMaxNumber = Math.max(100, (int) Math.ceil(maxNumber * 1.25f / 10) * 10);
        curveLayout.setMinuteCurveData(numbersList, sensorIndex);
    }
}
