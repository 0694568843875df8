/*
 * A project list row showing a thumbnail loaded from a file, the project name and a reformatted
 * last-modified time. The selected row gets a different background. setModel is the only entry
 * point and can be called again to fill the row with another project.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPProjectItemModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VPProjectItemTableViewCell extends RelativeLayout {

    private ImageView thumbnailImageView;
    private TextView titleLabel;
    private TextView modDateLabel;


    public VPProjectItemTableViewCell(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vp_project_item_table_view_item, this);

        thumbnailImageView = (ImageView) this.findViewById(R.id.thumbnail_image_View);
        titleLabel = (TextView) this.findViewById(R.id.title_label);
        modDateLabel = (TextView) this.findViewById(R.id.mod_date_label);

    }

    public void setModel(VPProjectItemModel model, boolean isSelect) {

        // The thumbnail is loaded by VPTools from the file path in the model.
        thumbnailImageView.setImageBitmap(VPTools.getLoacalBitmap(model.getProjectThumbnailFile()));
        titleLabel.setText(model.projectName);
        // modDate转换为需要的格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // modDate is parsed as yyyy-MM-dd HH:mm and rewritten in a Chinese date style with
        // unpadded fields, behind a last-modified label. For example, month 03 becomes 3 and
        // minute 07 becomes 7.
        try {
            Date date = format.parse(model.modDate);
            SimpleDateFormat formatterOne = new SimpleDateFormat("yyyy年M月d日 H:m", Locale.getDefault());
            String modDateString = formatterOne.format(date);
            modDateLabel.setText("最近修改：" + modDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Selected rows get #EBF2F8 and the others get white. Both branches set a colour, so no
        // highlight carries over when setModel is called again.
        if (isSelect) { // 选中
            this.setBackgroundColor(Color.parseColor("#EBF2F8"));

        } else {
            this.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }


    }
}
