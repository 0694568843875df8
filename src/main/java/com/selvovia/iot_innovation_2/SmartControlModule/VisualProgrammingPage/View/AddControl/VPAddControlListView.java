/*
 * Builds the popup list of control templates that can be added to the canvas. The templates and
 * their draw layouts are loaded once from VPAddControlModel. setAddControlIndex picks a category
 * from the tapped button's id, and the inner adapter draws each row as a
 * VPAddControlTableViewCell. A header row at list position 0 holds the category title, so list
 * positions run one ahead of indices into the two parallel lists. Tapping a row highlights it,
 * copies its template with a fresh id from the shared project's controlIdIndex and hands the copy
 * to the delegate; closeSelect removes the highlight.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.AddControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.AddControl.VPAddControlDrawModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.AddControl.VPAddControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.List;

/**
 * UITableView：Add Control 弹出的列表
 */

public class VPAddControlListView extends ListView implements AdapterView.OnItemClickListener {
    /**
     * Receives a new copy of a control each time a template row is tapped.
     */
    public interface VPAddControlListViewDelegate {
        void addControlDidSelectRow(VPProjectControlModel controlModel);
    }

    private Context context;
    public VPAddControlListViewDelegate delegate;
    /**
     * List position of the highlighted row; 0, the header's position, means no row is selected.
     */
    private int position;

    private VPAddControlAdapter adapter;
    private TextView tableViewTitle;
    private VPAddControlModel addControlModel;
    /**
     * Templates of the current category and their draw layouts, both read with the same index.
     */
    private List<VPProjectControlModel> selectAddControlsList;
    private List<VPAddControlDrawModel> selectAddControlsDrawList;

    public VPAddControlListView(Context context, VPService service) {
        super(context);
        this.adapter = new VPAddControlAdapter();
        this.context = context;
        this.setDivider(null);
        this.setVerticalScrollBarEnabled(false);
        this.setOnItemClickListener(this);
        this.addControlModel = VPAddControlModel.parsingData(context, service);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.vp_add_control_header_view, null);
        tableViewTitle = (TextView) header.findViewById(R.id.text_view);
        // The header is added while no adapter is set, because platforms before API 19 require
        // addHeaderView to come before setAdapter.
        this.setAdapter(null);
        this.addHeaderView(header);
    }

    public void setAddControlIndex(int addControlIndex) {
        // Clearing the adapter and then setting it again makes the list rebuild its rows for the
        // new category.
        this.setAdapter(null);
        this.setAdapter(adapter);
        position = 0;
        String key;
        String title;
        switch (addControlIndex) {
            case R.id.btn_vp_module:
                key = "module";
                title = "模块";
                break;
            case R.id.btn_vp_math:
                key = "math";
                title = "数学";
                break;
            case R.id.btn_vp_logic:
                key = "logic";
                title = "控制";
                break;
            default:
                key = "";
                title = "";
                break;
        }
        // If a map holds no list for the key, get returns null and the adapter reports zero rows.
        selectAddControlsList = addControlModel.getAddControlsConfigMap().get(key);
        selectAddControlsDrawList = addControlModel.getAddControlsDrawMap().get(key);
        tableViewTitle.setText(title);
        adapter.notifyDataSetChanged();
    }

    public void closeSelect() {
        if (position > 0) {
            // getChildAt counts visible children only. A row scrolled out of view has none, and
            // getView draws it unselected when it comes back.
            VPAddControlTableViewCell cell = (VPAddControlTableViewCell) this.getChildAt(position - getFirstVisiblePosition());
            // the list position includes the header row
            VPProjectControlModel controlModel = selectAddControlsList.get(position - 1);
            if (cell != null) {
                cell.drawControlModel(controlModel, selectAddControlsDrawList.get(position - 1), this.getWidth(), false);
            }
            position = 0;
        }
    }

    /**
     * Adapter positions leave out the header, so index 0 here is the first template.
     */
    private class VPAddControlAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectAddControlsList != null ? selectAddControlsList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return selectAddControlsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VPProjectControlModel controlModel = (VPProjectControlModel) getItem(position);
            VPAddControlDrawModel drawModel = selectAddControlsDrawList.get(position);
            // A new cell is built for every row and convertView is ignored. The row bitmap takes
            // the list's current width, which must be positive for Bitmap.createBitmap.
            VPAddControlTableViewCell cell = new VPAddControlTableViewCell(context);
            ViewGroup.LayoutParams params = cell.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(0, 0);
            }
            int width = getWidth();
            params.width = width;
            params.height = (int) drawModel.getCellHeight();
            cell.setLayoutParams(params);
            cell.drawControlModel(controlModel, drawModel, width, false);
            return cell;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, so taps on it are ignored.
        if (position > 0) {
            // Stored before drawing so that closeSelect can later find this row and remove its
            // highlight.
            this.position = position;
            VPAddControlTableViewCell cell = (VPAddControlTableViewCell) view;
            VPProjectControlModel controlModel = selectAddControlsList.get(position-1);
            cell.drawControlModel(controlModel, selectAddControlsDrawList.get(position-1), this.getWidth(), true);
            // 创建控件
            if(delegate != null) {
                // Copies the template so the listed model stays unchanged, then raises the
                // project's shared controlIdIndex before assigning it, so each new id is the
                // previous value plus one. With no delegate the row still highlights, but no id is
                // used up.
                VPProjectControlModel addModel = new VPProjectControlModel(controlModel);
                VPService.sharedInstance().getPModel().controlIdIndex++;
                addModel.setControlId(VPService.sharedInstance().getPModel().controlIdIndex);
                delegate.addControlDidSelectRow(addModel);
            }
        }
    }
}
