/*
 * Shows live sensor readings as a list from the shared DataModel, under a header area where a
 * dashboard, a data panel and a graph button are overlaid. A Timer fires once at once and then
 * every second, posting to a Handler that refreshes the panel from the selected sensor and redraws
 * the list. Tapping a selectable row changes the shared selection index. Scrolling the list
 * shrinks the panel from dashboard height to a minimum height, moves its labels and the button,
 * and cross-fades the dashboard into the panel title. The timer runs only while the page is
 * started and not hidden.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.Controller;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.CurvePage.Controller.CurvePageActivity;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.Frame.DashboardViewFrame;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.DashboardLayout;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.DataLayout;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.InputDataPageLampListViewCell;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.InputDataPageListViewCell;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.View.InputDataPageRfidListViewCell;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model.RfidCardModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.Timer;
import java.util.TimerTask;

public class InputDataPageFragment extends Fragment {

    //数据模型
    private DataModel dataModel;
    private VPProjectModel pModel;

    //界面
    private ListView listView;
    private ListViewAdapter adapter = new ListViewAdapter();
    private DataLayout dataLayout;
    private Button graphButton;
    private DashboardLayout dashboardLayout;

    //计时器与计时事件
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A negative index means no sensor is selected, so only the list is redrawn.
            if (dataModel.selectSensorIndexPath > -1) {
                SensorModel sensor = dataModel.sensorsModelList.get(dataModel.selectSensorIndexPath);
                dashboardLayout.setTitle(sensor.getSensorName());
                dataLayout.setModel(sensor);
            }
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    private Timer getDataTimer;

    //初始化View
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_input_data_page,container,false);
    }
    //视图创建完成
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // dataLayout is null until initView runs, so the views are built and the animation is
        // started only on the first start.
        if (dataLayout == null) {
            initView();
            startGetDataTimer();
            dashboardLayout.startAnim();
        } else if (!isHidden()) {
            // The timer stopped in onStop runs again when the shown page starts again.
            startGetDataTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen or finishing sends no hide event, so the timer is stopped here too.
        stopGetDataTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before initView has run there is nothing to stop or start, so a hide or show event is
        // ignored; onStart starts the timer later.
        if (dashboardLayout != null) {
            if (hidden) {
                stopGetDataTimer();
                dashboardLayout.stopAnim();
            }else {
                startGetDataTimer();
                dashboardLayout.startAnim();
            }
        }
    }

    //初始化View
    private void initView(){
        //数据模型
        dataModel = DataModel.sharedInstance();
        pModel = VPService.sharedInstance().getPModel();

        FrameLayout inputDataLayout = (FrameLayout) getActivity().findViewById(R.id.input_data_layout);
        listView = (ListView) getActivity().findViewById(R.id.input_data_list_view);
        DashboardViewFrame dvFrame = new DashboardViewFrame();
        // This empty header takes up exactly the dashboard's size at the top of the list, so the
        // first rows begin below the overlaid views and scrolling measures from it. It also makes
        // list position 0 the header.
        View dashboardView = new View(getActivity());
        Rect dashboardViewFrame = dvFrame.getDashboardLayoutFrame();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(dashboardViewFrame.width(),dashboardViewFrame.height());
        dashboardView.setLayoutParams(params);
        // Clearing the adapter first allows the header to be added on platform versions that
        // refuse addHeaderView once an adapter has been set.
        listView.setAdapter(null);
        listView.addHeaderView(dashboardView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener());

        dataLayout = new DataLayout(getActivity(),dvFrame);
        this.setViewFrame(dataLayout,dvFrame.getDashboardLayoutFrame());
        // A FrameLayout draws later children on top, so the dashboard covers the data panel and
        // the graph button sits above both.
        inputDataLayout.addView(dataLayout);

        dashboardLayout = new DashboardLayout(getActivity(),dvFrame);
        this.setViewFrame(dashboardLayout,dvFrame.getDashboardLayoutFrame());
        inputDataLayout.addView(dashboardLayout);

        graphButton = new Button(getActivity());
        this.setViewFrame(graphButton,dvFrame.getGraphButtonFrame());
        graphButton.setBackgroundResource(R.mipmap.btn_data_graph);
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CurvePageActivity.class));
            }
        });
        inputDataLayout.addView(graphButton);

        // The panel starts from the first entry of selectSensorsModelList, which is a different
        // list from the one the rows are built from.
        if (dataModel.selectSensorsModelList != null && dataModel.selectSensorsModelList.size() > 0) {
            dataLayout.setModel(dataModel.selectSensorsModelList.get(0));
        }

        OnScroll scroll = new OnScroll();
        scroll.dataLayoutFrame = dvFrame.getDashboardLayoutFrame();
        scroll.graphButtonFrame = dvFrame.getGraphButtonFrame();
        scroll.dashboardViewHeight = dvFrame.getDashboardLayoutFrame().height();
        scroll.dataViewMinHeight = dvFrame.getDataViewMinHeight();
        // This is the scroll distance over which the panel shrinks. For example, a 600 px
        // dashboard and a 200 px minimum height give 400 px.
        scroll.slidingMaxNumber = scroll.dashboardViewHeight - scroll.dataViewMinHeight;
        scroll.numberLabelSlidingProportion = dvFrame.getNumberLabelSlidingNumber() / scroll.slidingMaxNumber;
        scroll.minNumberLabelOriginY = dvFrame.getMinNumberLabelOriginY();
        scroll.graphButtonTopSpacing = dvFrame.getGraphButtonFrame().top;
        // This offset centres the button vertically within the minimum-height panel.
        scroll.minGraphButtonTopSpacing = (int) ((scroll.dataViewMinHeight - dvFrame.getGraphButtonFrame().height()) * 0.5f);
        scroll.slidingOneNumber = GlobalValue.kAdapter(150f);
        // The scroll range is split in two: the dashboard fades out over the first part and the
        // panel title fades in over the rest. If kAdapter gives 150 and slidingMaxNumber is 400,
        // the second part is 250.
        scroll.slidingTwoNumber = scroll.slidingMaxNumber - scroll.slidingOneNumber;
        scroll.dashboardLayoutAlphaProportion = 1.0f / scroll.slidingOneNumber;
        scroll.dataTitleLabelAlphaProportion = 1.0f / scroll.slidingTwoNumber;
        listView.setOnScrollListener(scroll);
    }

    //计时器操作
    private void startGetDataTimer(){
        // A restored page may start hidden and then be shown, so a running timer is stopped first
        // and only one ever posts refreshes.
        stopGetDataTimer();
        // A cancelled Timer cannot be scheduled again, so each start makes a new one.
        getDataTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendMessage(new Message());
            }
        };
        // A delay of 0 and a period of 1000 ms refresh the views immediately and then once per
        // second.
        getDataTimer.schedule(timerTask, 0,1000);
    }

    private void stopGetDataTimer(){
        // Timer.cancel has no effect when called again, so stopping an already stopped timer does
        // no harm.
        if (getDataTimer != null) {
            getDataTimer.cancel();
        }
    }

    //设置frame
    public void setViewFrame(View view, Rect frame){
        int x,y,w,h;
        x = frame.left;
        y = frame.top;
        w = frame.width();
        h = frame.height();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w,h);
        // Margins are set only when the frame is away from the origin. For example, a frame at
        // (0,0) keeps the default zero margins.
        if (x + y > 0) {
            params.setMargins(x, y, 0, 0);
        }
        view.setLayoutParams(params);
    }

    //本类使用
    private class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no sensor list the adapter reports zero rows, leaving only the header.
            return dataModel.sensorsModelList != null ? dataModel.sensorsModelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataModel.sensorsModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            SensorModel model = (SensorModel) getItem(position);
            // Only SELECT rows are enabled, so default, lamp and RFID rows get no click events.
            if (model.getSensorModelStyle() == SensorModel.ENUM_SENSOR_MODEL_SELECT) return true;
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SensorModel model = (SensorModel) getItem(position);
            boolean isDivider = true;
            // The last row is drawn without a divider.
            if (position == dataModel.sensorsModelList.size() - 1) isDivider = false;
            View view;
            switch (model.getSensorModelStyle()) {
                case SensorModel.ENUM_SENSOR_MODEL_DEFAULT:
                case SensorModel.ENUM_SENSOR_MODEL_SELECT: {
                    // A new cell is built on every call, and the selected state is set from the
                    // shared index each time.
                    InputDataPageListViewCell cell = new InputDataPageListViewCell(getActivity());
                    cell.setSensorModel(model,isDivider);
                    boolean isSelect = false;
                    if (position == dataModel.selectSensorIndexPath) isSelect = true;
                    cell.selectCell(isSelect);
                    view = cell;
                    break;
                }
                case SensorModel.ENUM_SENSOR_MODEL_LAMP: {
                    InputDataPageLampListViewCell cell = new InputDataPageLampListViewCell(getActivity());
                    cell.setSensorModel(model,isDivider);
                    view = cell;
                    break;
                }
                case SensorModel.ENUM_SENSOR_MODEL_RFID: {
                    InputDataPageRfidListViewCell cell = new InputDataPageRfidListViewCell(getActivity());
                    String cardTitle = null;
                    // The displayed title is taken from the first card whose number equals the
                    // sensor's data. If no card matches, cardTitle stays null.
                    for (RfidCardModel rfidModel: pModel.rfidCardsList) {
                        if (rfidModel.getCardNumber().equals(model.getSensorData())) {
                            cardTitle = rfidModel.getCardTitle();
                            break;
                        }
                    }
                    cell.setSensorModel(model,cardTitle,isDivider);

                    view = cell;
                    break;
                }
                default:{
                    view = new View(getActivity());
                    break;
                }
            }
            return view;
        }
    }
    private class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view, so row positions are one ahead of sensor indexes. For
            // example, position 3 refers to sensor 2.
            if (position > 0) {
                SensorModel model = dataModel.sensorsModelList.get(position - 1);
                if (model.getSensorModelStyle() == SensorModel.ENUM_SENSOR_MODEL_SELECT) {
                    dataModel.selectSensorIndexPath = position - 1;
                    adapter.notifyDataSetChanged();
                    dataLayout.setModel(model);
                    dashboardLayout.setTitle(model.getSensorName());
                }
            }
        }
    }
    private class OnScroll implements AbsListView.OnScrollListener {
        private Rect dataLayoutFrame;
        private Rect graphButtonFrame;
        private int dashboardViewHeight;
        private int dataViewMinHeight;
        private int slidingMaxNumber;
        private float numberLabelSlidingProportion;
        private int minNumberLabelOriginY;
        private int graphButtonTopSpacing;
        private int minGraphButtonTopSpacing;
        private int slidingOneNumber;
        private int slidingTwoNumber;
        private float dashboardLayoutAlphaProportion;
        private float dataTitleLabelAlphaProportion;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The stored frames are copied so each scroll event starts from the original geometry
            // instead of from the previous event's offsets.
            Rect dataLayoutFrame = new Rect(this.dataLayoutFrame);
            FrameLayout.LayoutParams dataNumberLabelParams = (FrameLayout.LayoutParams) dataLayout.dataNumberLabel.getLayoutParams();
            FrameLayout.LayoutParams dataUnitLabelParams = (FrameLayout.LayoutParams) dataLayout.dataUnitLabel.getLayoutParams();
            Rect graphButtonFrame = new Rect(this.graphButtonFrame);
            int dataNumberY;
            // The scroll offset can be read only while the header is the first visible child; once
            // it has scrolled off, the compact layout in the else branch is used.
            if (firstVisibleItem == 0) {
                int y = 0;
                View v = view.getChildAt(0);
                if (v != null) {
                    y = -v.getTop();
                }
                // For example, with slidingMaxNumber 400 and y 100, the panel bottom is 500 px
                // below its top, the dashboard moves up 100 px, and the label offset is 300 times
                // the proportion. At y 400 the label offset reaches 0.
                if (y <= slidingMaxNumber) {
                    dataLayoutFrame.bottom = dataLayout.getTop() + dashboardViewHeight - y;
                    dashboardLayout.setY(-y);
                    dataNumberY = (int) ((slidingMaxNumber - y) * numberLabelSlidingProportion);
                    dataNumberLabelParams.setMargins(dataNumberLabelParams.leftMargin, dataNumberY, 0, 0);
                    dataUnitLabelParams.setMargins(dataUnitLabelParams.leftMargin, dataNumberY, 0, 0);
                    graphButtonFrame.offsetTo(graphButtonFrame.left, -y + graphButtonTopSpacing);
                } else {
                    dataLayoutFrame.bottom = dataLayout.getTop() + dataViewMinHeight;
                    dataNumberLabelParams.setMargins(dataNumberLabelParams.leftMargin,minNumberLabelOriginY, 0, 0);
                    dataUnitLabelParams.setMargins(dataUnitLabelParams.leftMargin, minNumberLabelOriginY, 0, 0);
                    graphButtonFrame.offsetTo(graphButtonFrame.left, minGraphButtonTopSpacing);
                }

                // With slidingOneNumber 150 and slidingTwoNumber 250, y 75 gives the dashboard
                // alpha 0.5, and y 275 gives the title alpha (275-150)/250 = 0.5.
                if (y <= slidingOneNumber) {
                    dashboardLayout.setAlpha(1.0f - y * dashboardLayoutAlphaProportion);
                    dataLayout.dataTitleLabel.setAlpha(0);
                } else {
                    dashboardLayout.setAlpha(0);
                    dataLayout.dataTitleLabel.setAlpha((y - slidingOneNumber) * dataTitleLabelAlphaProportion);
                }
            }else {
                dataLayoutFrame.bottom = dataLayout.getTop() + dataViewMinHeight;
                dataNumberLabelParams.setMargins(dataNumberLabelParams.leftMargin,minNumberLabelOriginY, 0, 0);
                dataUnitLabelParams.setMargins(dataUnitLabelParams.leftMargin, minNumberLabelOriginY, 0, 0);
                graphButtonFrame.offsetTo(graphButtonFrame.left, minGraphButtonTopSpacing);
            }
            // The label parameters were changed in place, and setting them again makes the labels
            // lay out anew with the new margins.
            dataLayout.dataNumberLabel.setLayoutParams(dataNumberLabelParams);
            dataLayout.dataUnitLabel.setLayoutParams(dataUnitLabelParams);
            setViewFrame(dataLayout, dataLayoutFrame);
            setViewFrame(graphButton, graphButtonFrame);
        }
    }
}
