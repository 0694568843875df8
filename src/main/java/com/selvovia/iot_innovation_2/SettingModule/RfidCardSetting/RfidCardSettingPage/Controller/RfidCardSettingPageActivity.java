/*
 * Manages the RFID cards of the project held by the VPService singleton. The list view shows the
 * cards, the add button opens a dialog for a new card, and tapping a row opens a dialog to rename
 * or delete that card. The cards are always read through getCardsList, so the adapter and the
 * dialogs use the list inside the current project model. Adds go through
 * vpService.saveRfidCardModel. Renames and deletes edit the list in place and then write the whole
 * project file through saveCards.
 */
package com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model.RfidCardModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.List;

/**
 * RFID卡设置: 当前项目的卡片 (卡号, 名称) 列表, 添加、改名、删除, 每次修改保存到项目文件
 */
public class RfidCardSettingPageActivity extends AppCompatActivity {

    private VPService vpService;
    /**
     * Created together with the activity. It reads the list through getCardsList on each call, so
     * it keeps no list of its own.
     */
    private ListViewAdapter adapter = new ListViewAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_card_setting_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);
        vpService = VPService.sharedInstance();

        findViewById(R.id.rfid_setting_nav_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rfid_setting_nav_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        ListView listView = (ListView) findViewById(R.id.rfid_setting_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditDialog(position);
            }
        });
    }

    /**
     * The adapter's getCount treats a null result as zero rows.
     */
    private List<RfidCardModel> getCardsList() {
        return vpService.getPModel().rfidCardsList;
    }

    // 添加: 卡号不能为空, 不能重复
    private void showAddDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText numberEditText = new EditText(this);
        numberEditText.setHint(R.string.rfid_card_number);
        // The number input type brings up a numeric keyboard, but the entered text is still kept
        // as a String card number.
        numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(numberEditText);
        final EditText titleEditText = new EditText(this);
        titleEditText.setHint(R.string.rfid_card_title);
        layout.addView(titleEditText);

        new AlertDialog.Builder(this).setTitle("添加RFID卡").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed before both the empty check and the duplicate check, so " 12 "
                        // and "12" count as the same number.
                        String cardNumber = numberEditText.getText().toString().trim();
                        if (cardNumber.length() == 0) {
                            GlobalMsgView.showMsg(RfidCardSettingPageActivity.this, "卡号不能为空！");
                            return;
                        }
                        for (RfidCardModel model : getCardsList()) {
                            // Exact string comparison against every existing card. On a match,
                            // nothing is added.
                            if (model.getCardNumber().equals(cardNumber)) {
                                GlobalMsgView.showMsg(RfidCardSettingPageActivity.this, "该卡号已存在！");
                                return;
                            }
                        }
                        // The title may be empty; the list then shows a placeholder for it.
                        vpService.saveRfidCardModel(new RfidCardModel(cardNumber, titleEditText.getText().toString().trim()));
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    // 改名或删除
    private void showEditDialog(final int position) {
        // The card and the position are captured when the dialog opens, and both buttons act on
        // that index.
        final RfidCardModel cardModel = getCardsList().get(position);
        final EditText titleEditText = new EditText(this);
        titleEditText.setText(cardModel.getCardTitle());

        new AlertDialog.Builder(this).setTitle(SensorModel.getRfidNumber(cardModel.getCardNumber())).setView(titleEditText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RfidCardModel has no setters, so a rename replaces the entry with a new
                        // model that keeps the card number.
                        getCardsList().set(position, new RfidCardModel(cardModel.getCardNumber(), titleEditText.getText().toString().trim()));
                        saveCards();
                    }
                })
                .setNeutralButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing by index moves each later card up by one. saveCards then
                        // refreshes the list so that the rows match again.
                        getCardsList().remove(position);
                        saveCards();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void saveCards() {
        // Writes the whole project model to the file named by getProjectFileName, then redraws the
        // list.
        vpService.saveDocumentProjectModel(vpService.getProjectFileName());
        adapter.notifyDataSetChanged();
    }

    private class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getCardsList() != null ? getCardsList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getCardsList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because a card holds only a number and a title.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when the list view passes one, and inflates a new row only
            // when it is null.
            if (view == null) {
                view = LayoutInflater.from(RfidCardSettingPageActivity.this).inflate(R.layout.rfid_card_setting_list_view_cell, parent, false);
            }
            // An empty or null title is shown as the placeholder 无, and the number as
            // SensorModel.getRfidNumber formats it.
            RfidCardModel model = (RfidCardModel) getItem(position);
            String cardTitle = model.getCardTitle();
            ((TextView) view.findViewById(R.id.rfid_card_title_text_view)).setText(cardTitle == null || cardTitle.length() == 0 ? "无" : cardTitle);
            ((TextView) view.findViewById(R.id.rfid_card_number_text_view)).setText(SensorModel.getRfidNumber(model.getCardNumber()));
            return view;
        }
    }
}
