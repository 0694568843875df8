/*
 * A section header whose single TextView shows a group's title. When the group has a subtitle, it
 * follows the title in smaller text. Both sizes are scaled by the density held in the VPService
 * singleton.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlSectionGroupModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

public class VPEditControlHeaderSection extends LinearLayout {
    public TextView titleTextView;
    public VPEditControlHeaderSection(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vp_edit_control_header_section_list,this);
        titleTextView = (TextView) this.findViewById(R.id.text_view);
    }



    public void setModel(VPEditControlSectionGroupModel headerModel) {
        // 判断字符串是否为nil
        if (headerModel.getGroupSubtitle() == null || headerModel.getGroupSubtitle().length() <= 0) {

            // A null or empty subtitle shows the title alone as plain text.
            titleTextView.setText(headerModel.getGroupTitle());

        } else {

            // The title is spanned at 18×density px and the subtitle at 12×density px. With
            // density 2, title "Lamp" and subtitle " (3)", characters 0-3 get 36 px and characters
            // 4-7 get 24 px.
            int groupTitleLength = headerModel.getGroupTitle().length();
            SpannableString title = new SpannableString(headerModel.getGroupTitle() + headerModel.getGroupSubtitle());
            float density = VPService.sharedInstance().density;
            // AbsoluteSizeSpan with one argument takes pixels, so the density scaling is applied
            // here, and the int cast truncates the result.
            title.setSpan(new AbsoluteSizeSpan((int) (18 * density)), 0, groupTitleLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            title.setSpan(new AbsoluteSizeSpan((int) (12 * density)), groupTitleLength, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            titleTextView.setText(title);

        }
    }
}
