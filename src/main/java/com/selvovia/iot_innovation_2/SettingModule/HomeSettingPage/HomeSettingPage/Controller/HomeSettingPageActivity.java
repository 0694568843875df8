/*
 * Lets the user edit the home page title and replace each stored home photo with a gallery image
 * or its built-in default, writing every change straight to SharedPreferences. onCreate reads the
 * photo list from the JSON stored under HOME_PAGE_PHOTOS_KEY, builds one row per entry and keeps
 * each row's ImageView at the same index as its model. A gallery pick returns through
 * onActivityResult with the row index as its request code. That handler and the default button
 * both edit the model at that index and call savePhotos, which rewrites the whole list and redraws
 * every image.
 */
package com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomeSettingPage.Controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.noc2017.R;
import com.google.gson.Gson;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomePhotosSettingPage.Model.HomePhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页设置: 首页标题和四张首页图片 (相册选图或恢复默认), 保存后首页再次显示时生效
 */
public class HomeSettingPageActivity extends AppCompatActivity {

    private SharedPreferences sp;
    private EditText titleEditText;
    /**
     * Parallel lists: onCreate adds one view to photoImageViewsList for each model, so index i in
     * one list matches index i in the other.
     */
    private List<HomePhotoModel> homePhotosList = new ArrayList<>();
    private List<ImageView> photoImageViewsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);
        sp = getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE);

        findViewById(R.id.home_setting_nav_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        titleEditText = (EditText) findViewById(R.id.home_setting_title_edit_text);
        // An unset title shows as an empty field.
        titleEditText.setText(sp.getString(GlobalValue.HOME_PAGE_TITLE_KEY, ""));
        findViewById(R.id.home_setting_title_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTitle();
            }
        });

        // 图片, 与首页相同的读取方式
        List<Object> homePhotosDataList = GlobalTools.jsonStringToList(sp.getString(GlobalValue.HOME_PAGE_PHOTOS_KEY, ""));
        // If the stored string yields null, no photo rows are built and the page shows only the
        // title section.
        if (homePhotosDataList != null) {
            for (Object data : homePhotosDataList) {
                homePhotosList.add(HomePhotoModel.parsingJson((Map) data));
            }
        }
        LinearLayout photosLayout = (LinearLayout) findViewById(R.id.home_setting_photos_layout);
        for (int i = 0; i < homePhotosList.size(); i++) {
            // Copied into a final local so that each row's listeners keep their own index rather
            // than the loop variable.
            final int index = i;
            View itemView = LayoutInflater.from(this).inflate(R.layout.home_setting_photo_item, photosLayout, false);
            itemView.findViewById(R.id.home_setting_photo_pick_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开相册, 返回结果的 requestCode 即图片下标
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), index);
                }
            });
            itemView.findViewById(R.id.home_setting_photo_default_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomePhotoModel model = homePhotosList.get(index);
                    // Default names follow the row's one-based position; for example, index 0
                    // becomes home_exhibition_1, which refreshPhotos turns into a resource id
                    // through GlobalTools.fileNameToResId.
                    model.photoName = "home_exhibition_" + (index + 1);
                    model.isDefaultPhoto = true;
                    savePhotos();
                }
            });
            photoImageViewsList.add((ImageView) itemView.findViewById(R.id.home_setting_photo_image_view));
            photosLayout.addView(itemView);
        }
        refreshPhotos();
    }

    // 保存标题, 不能为空
    private void saveTitle() {
        String title = titleEditText.getText().toString().trim();
        if (title.length() == 0) {
            GlobalMsgView.showMsg(this, "首页标题不能为空！");
            return;
        }
        sp.edit().putString(GlobalValue.HOME_PAGE_TITLE_KEY, title).apply();
        GlobalMsgView.showMsg(this, "保存成功！");
    }

    // 相册返回的图片复制到应用目录, 其路径以Base64保存, 与首页读取方式一致
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, empty results and request codes that do not name a photo row.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || requestCode >= homePhotosList.size()) {
            return;
        }
        // There is one file per row index, for example home_photo_2 for index 2, so picking again
        // for the same row overwrites that row's earlier copy.
        File photoFile = new File(getFilesDir(), "home_photo_" + requestCode);
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(photoFile);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            GlobalMsgView.showMsg(this, "读取图片失败！");
            return;
        }
        HomePhotoModel model = homePhotosList.get(requestCode);
        // The absolute path is stored Base64-encoded with no padding or line breaks. refreshPhotos
        // decodes it with NO_PADDING to get the path back.
        model.photoName = Base64.encodeToString(photoFile.getAbsolutePath().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        model.isDefaultPhoto = false;
        savePhotos();
    }

    /**
     * Serialises every model, not only the one that changed, into a JSON array under the same key
     * that onCreate reads, then redraws all photos.
     */
    private void savePhotos() {
        List<Map> homePhotosDataList = new ArrayList<>();
        for (HomePhotoModel model : homePhotosList) {
            homePhotosDataList.add(model.getJsonMap());
        }
        sp.edit().putString(GlobalValue.HOME_PAGE_PHOTOS_KEY, new Gson().toJson(homePhotosDataList)).apply();
        refreshPhotos();
    }

    private void refreshPhotos() {
        // Loops over the views, whose count matches the model list built in onCreate.
        for (int i = 0; i < photoImageViewsList.size(); i++) {
            HomePhotoModel model = homePhotosList.get(i);
            ImageView imageView = photoImageViewsList.get(i);
            // A default photo names a drawable resource. Any other photo names a file whose path
            // is decoded from photoName and loaded as a sampled bitmap.
            if (model.isDefaultPhoto) {
                imageView.setImageResource(GlobalTools.fileNameToResId(this, model.photoName));
            } else {
                String imageUrl = new String(Base64.decode(model.photoName, Base64.NO_PADDING));
                imageView.setImageBitmap(GlobalTools.decodeSampledBitmapFromResource(imageUrl, 120, 68));
            }
        }
    }
}
