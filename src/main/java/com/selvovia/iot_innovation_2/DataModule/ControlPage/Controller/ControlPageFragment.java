/*
 * Shows the output sensors held in the shared DataModel as a list of control rows and sends each
 * user action to the matching sensor. The adapter flattens DataModel.outputSensorsList into one
 * row per sensor plus one blank divider row after each group, and picks a cell type from the
 * sensor's model style. Each cell stores its list position and calls back through a delegate
 * interface. The fragment then finds the SensorModel by that position, encodes the value into
 * bytes and passes it to dataModel.sendData. Select-send rows open an ActionSheet, and the chosen
 * option is matched back to its row through selectModelList and selectPosition.
 */
package com.selvovia.iot_innovation_2.DataModule.ControlPage.Controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.Model.ControlConfigModel;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageDataSendListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageMotorListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageSelectSendListViewCell;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.View.ControlPageSteeringGearListViewCell;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.ActionSheet;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSelectModel;

import java.io.IOException;
import java.util.List;

public class ControlPageFragment extends Fragment implements ControlPageListViewCell.ControlPageListViewCellDelegate, ControlPageMotorListViewCell.ControlPageMotorListViewCellDelegate, ControlPageSteeringGearListViewCell.ControlPageSteeringGearListViewCellDelegate, ControlPageDataSendListViewCell.ControlPageDataSendTableViewCellDelegate, ControlPageSelectSendListViewCell.ControlPageSelectSendTableViewCellDelegate, ActionSheet.ActionSheetListener{

    /**
     * Height of the blank rows between groups, scaled through GlobalValue.kAdapter in initView.
     */
    private int dividerHeight;

    private ControlConfigModel configModel;

    /**
     * Built with the field, before dataModel is set; getCount returns 0 until initView has
     * assigned dataModel, so the list starts empty.
     */
    private ListViewAdapter adapter = new ListViewAdapter();
    private ListView listView;

    private DataModel dataModel;

    /**
     * Filled by controlSelectSend and read by onOtherButtonClick, so a sheet choice maps back to
     * the option list and row that opened it; onOtherButtonClick relies on controlSelectSend
     * having run first.
     */
    private List<VPEditControlSelectModel> selectModelList;
    private int selectPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_control_page, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // dataModel is null only before the first initView, so setup runs once and later onStart
        // calls skip it.
        if (dataModel == null) {
            initView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rebuilds the rows each time the fragment is shown again, since the shared sensor
            // lists may have changed while it was hidden.
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        // Applies the action-sheet style to the host activity's theme before controlSelectSend can
        // show a sheet from that activity.
        getActivity().setTheme(R.style.ActionSheetStyleiOS7);

        // Looked up through the activity's view tree, so this needs the fragment's layout already
        // attached; that holds by onStart but not inside onCreateView.
        listView = (ListView) getActivity().findViewById(R.id.control_list_view);
        listView.setAdapter(adapter);

        dividerHeight = GlobalValue.kAdapter(15.0F);

        dataModel = DataModel.sharedInstance();

        configModel = new ControlConfigModel(getActivity());
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        VPEditControlSelectModel selectModel = selectModelList.get(index);
        // Converts the adapter position to a child index of the on-screen rows, e.g.
        // selectPosition 7 with first visible position 3 gives child 3; this only finds the cell
        // while its row is still visible.
        ControlPageSelectSendListViewCell cell = (ControlPageSelectSendListViewCell) listView.getChildAt(selectPosition - listView.getFirstVisiblePosition());
        cell.setSelectName(selectModel.getName());
        // The option's style string is what gets sent; for a select-send sensor sendControl parses
        // it as an integer into a single byte.
        sendControl(selectPosition, selectModel.getStyle());
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void controlChangeSwitch(ControlPageListViewCell cell, boolean isOn) {
        // A switch sends "1" for on and "0" for off.
        int state = isOn ? 1 : 0;
        sendControl(cell.position, "" + state);
    }

    @Override
    public void controlMotor(ControlPageMotorListViewCell cell, int value) {
        sendControl(cell.position, "" + value);
    }

    @Override
    public void controlSteeringGear(final ControlPageSteeringGearListViewCell cell, final List<String> datasList) {
        // Runs off the UI thread because the loop sleeps between frames.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SensorModel sensor = (SensorModel) adapter.getItem(cell.position);
                for (int i = 0; i < datasList.size(); i++) {
                    String dataStr = datasList.get(i);
                    // An empty field sends nothing for its channel.
                    if (dataStr.length() == 0) {
                        continue;
                    }
                    // Each frame is the channel number (index + 1) followed by the magnitude, and
                    // the sign is dropped; e.g. ["", "-30"] skips channel 1 and sends [2, 30].
                    byte[] bodyByte = new byte[2];
                    // A non-numeric field throws NumberFormatException, which ends this thread and
                    // drops the remaining channels.
                    int value = Integer.parseInt(dataStr);
                    bodyByte[0] = (byte) (i + 1);
                    bodyByte[1] = (byte) Math.abs(value);
                    dataModel.sendData(bodyByte, sensor.getPort(), sensor.getSensorStyle(), 5);
                    try {
                        // Spaces consecutive channel frames 15 ms apart.
                        Thread.sleep(15);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void controlDataSend(ControlPageDataSendListViewCell cell, String data) {
        sendControl(cell.position, data);
    }

    @Override
    public void controlSelectSend(ControlPageSelectSendListViewCell cell) {
        SensorModel sensor = (SensorModel) adapter.getItem(cell.position);
        selectModelList = sensorStyleToSelectList(sensor.getSensorStyle());
        selectPosition = cell.position;
        // Titles keep the order of selectModelList, so the index passed to onOtherButtonClick
        // selects the same model.
        String[] titleArray = new String[selectModelList.size()];
        for (int i = 0; i < selectModelList.size(); i++) {
            VPEditControlSelectModel selectModel = selectModelList.get(i);
            titleArray[i] = selectModel.getName();
        }

        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(titleArray)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    private void sendControl(int position, String dataStr) {
        SensorModel sensor = (SensorModel) adapter.getItem(position);

        // 4: single byte, 5: direction + magnitude, 6: GB2312 text
        int sendDataStyle = 0;
        // Steering-gear sensors, and any style not listed, leave sendDataStyle at 0. No encoding
        // branch then matches and nothing is sent; steering gear sends through controlSteeringGear
        // instead.
        switch (sensor.getSensorModelStyle()) {
            case SensorModel.ENUM_SENSOR_MODEL_SWITCH:
                sendDataStyle = 4;
                break;
            case SensorModel.ENUM_SENSOR_MODEL_MOTOR:
                sendDataStyle = 5;
                break;
            case SensorModel.ENUM_SENSOR_MODEL_SELECT_SEND:
                sendDataStyle = 4;
                break;
            case SensorModel.ENUM_SENSOR_MODEL_DATA_SEND:
                switch (sensor.getSensorStyle()) {
                    case SensorModel.ENUM_SENSOR_SPEECH:
                    case SensorModel.ENUM_SENSOR_OLED:
                        sendDataStyle = 6;
                        break;
                    default:
                        sendDataStyle = 5;
                        break;
                }
                break;
            case SensorModel.ENUM_SENSOR_MODEL_STEERING_GEAR:
                break;
        }

        byte[] data = null;

        switch (sendDataStyle) {
            case 4:
                data = new byte[1];
                // The byte cast keeps the low 8 bits, e.g. "300" becomes 44.
                data[0] = (byte) Integer.parseInt(dataStr);
                break;
            case 5:
                data = new byte[2];
                int value = Integer.parseInt(dataStr);
                // The direction byte is 1 for positive values and 2 for zero or negative ones;
                // e.g. -40 gives [2, 40] and 0 gives [2, 0].
                data[0] = (byte) (value > 0 ? 1 : 2);
                data[1] = (byte) Math.abs(value);
                break;
            case 6:
                try {
                    // Text for speech and OLED sensors is encoded as GB2312; if encoding fails,
                    // data stays null and nothing is sent.
                    data = dataStr.getBytes("GB2312");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Skips sending when no style matched or the text was empty.
        if (data != null && data.length > 0) {
            dataModel.sendData(data, sensor.getPort(), sensor.getSensorStyle(), sendDataStyle);
        }
    }

    private List<VPEditControlSelectModel> sensorStyleToSelectList(int sensorStyle) {
        // Config keys are lowercase hex of the sensor style, e.g. style 26 looks up "1a".
        String sensorKey = Integer.toHexString(sensorStyle);

        List keySelectList = null;
        // A linear scan of the key set; the result stays null when no key matches.
        for (String key : configModel.getConfigMap().keySet()) {
            if (key.equals(sensorKey)) {
                keySelectList = configModel.getConfigMap().get(key);
                break;
            }
        }
        return keySelectList;
    }

    /**
     * Returns the display name of the option whose style equals the given value, or null when the
     * list is null, empty or has no match.
     */
    private String selectListStyleToName(List<VPEditControlSelectModel> selectList, String style) {
        if (selectList != null && selectList.size() > 0) {
            for (VPEditControlSelectModel select : selectList) {
                if (select.getStyle().equals(style)) {
                    return select.getName();
                }
            }
        }
        return null;
    }

    /**
     * listView adapter.
     */
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Each group adds one divider slot plus its sensors; e.g. groups of 2 and 3 sensors
            // give 7 rows, and a null group adds only its divider.
            int count = 0;
            if (dataModel != null && dataModel.outputSensorsList != null && dataModel.outputSensorsList.size() > 0) {
                for (List<SensorModel> outputSensorsModelList : dataModel.outputSensorsList) {
                    count ++;
                    if (outputSensorsModelList != null) {
                        count += outputSensorsModelList.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            int index = 0;
            // Walks the groups in the same order as getCount. For groups [A, B] and [C], position
            // 0 is A, 1 is B, 2 is null (divider), 3 is C and 4 is null; a null return always
            // marks a divider row.
            for (List<SensorModel> outputSensorsModelList : dataModel.outputSensorsList) {
                if (outputSensorsModelList != null) {
                    for (SensorModel outputSensorsModel : outputSensorsModelList) {
                        if (index++ == position) {
                            return outputSensorsModel;
                        }
                    }
                }
                // one divider slot after each group
                if (index++ == position) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = getItem(position);
            View view;

            if (object instanceof SensorModel) {

                boolean showLine = true; // 不是最后一行，显示分割线

                SensorModel sensorModel = (SensorModel) object;

                // A null next item means a divider follows, so the last sensor of each group, and
                // the last row overall, hides its separator line.
                if (position == getCount() - 1 || getItem(position + 1) == null) {
                    showLine = false; // 是最后一行，不显示分割线
                }

                // A new cell is built on every call. Its position is stored so the delegate
                // callbacks can get the sensor back through getItem.
                switch (sensorModel.getSensorModelStyle()) {
                    case SensorModel.ENUM_SENSOR_MODEL_SWITCH:
                        ControlPageListViewCell switchCell = new ControlPageListViewCell(getActivity());
                        view = switchCell;

                        switchCell.setSensorModel(sensorModel, showLine);
                        switchCell.delegate = ControlPageFragment.this;

                        switchCell.position = position;

                        break;

                    case SensorModel.ENUM_SENSOR_MODEL_MOTOR:
                        ControlPageMotorListViewCell motorCell = new ControlPageMotorListViewCell(getActivity());
                        view = motorCell;

                        motorCell.setSensorModel(sensorModel, showLine);
                        motorCell.delegate = ControlPageFragment.this;

                        motorCell.position = position;

                        break;

                    case SensorModel.ENUM_SENSOR_MODEL_DATA_SEND:
                        ControlPageDataSendListViewCell dataSendCell = new ControlPageDataSendListViewCell(getActivity());
                        view = dataSendCell;

                        dataSendCell.setSensorModel(sensorModel, showLine);
                        dataSendCell.delegate = ControlPageFragment.this;

                        dataSendCell.position = position;

                        break;

                    case SensorModel.ENUM_SENSOR_MODEL_STEERING_GEAR:
                        ControlPageSteeringGearListViewCell steeringGearCell = new ControlPageSteeringGearListViewCell(getActivity());
                        view = steeringGearCell;

                        steeringGearCell.setSensorModel(sensorModel, showLine);
                        steeringGearCell.delegate = ControlPageFragment.this;

                        steeringGearCell.position = position;

                        break;

                    case SensorModel.ENUM_SENSOR_MODEL_SELECT_SEND:
                        ControlPageSelectSendListViewCell selectSendCell = new ControlPageSelectSendListViewCell(getActivity());
                        view = selectSendCell;

                        selectSendCell.setSensorModel(sensorModel, showLine);
                        // Shows the name of the option whose style matches the sensor's current
                        // data, or null when none matches.
                        selectSendCell.setSelectName(selectListStyleToName(sensorStyleToSelectList(sensorModel.getSensorStyle()), sensorModel.getSensorData()));
                        selectSendCell.delegate = ControlPageFragment.this;

                        selectSendCell.position = position;

                        break;

                    default:
                        // An unrecognised model style gets an empty placeholder view.
                        view = new View(getActivity());
                        break;
                }

            } else {
                // Divider rows are blank views as wide as the screen and dividerHeight tall.
                view = new View(getActivity());
                view.setLayoutParams(new AbsListView.LayoutParams(GlobalValue.kSCREEN_WIDTH, dividerHeight));
            }

            return view;
        }
    }
}
