/*
 * Home tab fragment that shows a stored title in the nav bar and a banner of stored photos. On its
 * first start it finds the nav bar and banner in the host activity's hierarchy, then refreshPage
 * reads the title and a JSON photo list from shared preferences. refreshPage turns each list entry
 * into a HomePhotoModel for the banner. GlideImageLoader then renders each model, either as a
 * drawable resource or as a sampled bitmap from a decoded file path. The page refreshes again
 * whenever the tab becomes visible.
 */
package com.selvovia.iot_innovation_2.HomeModule;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomePhotosSettingPage.Model.HomePhotoModel;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends Fragment {

    private SharedPreferences sp;
    private Banner banner = null;
    private TextView navTextView;

    @Nullable
    @Override
    public  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_home_page, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start. A null sp means initView has not run yet, so setup happens
        // once per fragment instance.
        if (sp == null) {
            initView();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            refreshPage();
        }
    }

    private void initView() {
        RelativeLayout nav = getActivity().findViewById(R.id.home_nav_bar);
        nav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTwo));
        sp = getActivity().getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE);
        navTextView = getActivity().findViewById(R.id.home_nav_bar_title);
        // This fixed title is replaced straight away by the stored one in refreshPage.
        navTextView.setText("物联创新");
        banner = getActivity().findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        refreshPage();
    }

    private void refreshPage() {
        String title = sp.getString(GlobalValue.HOME_PAGE_TITLE_KEY, "");
        navTextView.setText(title);
        String homePhotosJsonStr = sp.getString(GlobalValue.HOME_PAGE_PHOTOS_KEY, "");// 获取banner
        // An empty value means no photo list is stored, and the banner is left as it was. An
        // unparsable list comes back null and is skipped too.
        if ( homePhotosJsonStr.length() > 0) {
            List<Object> homePhotosDataList = GlobalTools.jsonStringToList(homePhotosJsonStr);
            if (homePhotosDataList != null) {
                List<HomePhotoModel> homePhotosList = new ArrayList<>();
                for (Object data : homePhotosDataList) {
                    // Every list element is cast to a Map, in the shape MainActivity writes with
                    // HomePhotoModel.getJsonMap.
                    HomePhotoModel model = HomePhotoModel.parsingJson((Map)data);
                    homePhotosList.add(model);
                }

                banner.setImages(homePhotosList);
                // Auto-play is off; start() renders the image list just set.
                banner.isAutoPlay(false);
                banner.start();
            }
        }
    }

    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            HomePhotoModel model = (HomePhotoModel)path;
            // Default photos are stored as resource names and looked up by name. Other photos
            // store a Base64-encoded file path.
            if (model.isDefaultPhoto) {
                int imageId = GlobalTools.fileNameToResId(getActivity(), model.photoName);
                imageView.setImageResource(imageId);
            } else {
                if (Build.VERSION.SDK_INT > 16) {
                    // The permission request is asynchronous, and the decode below runs right away
                    // whatever its result.
                    int permission = ActivityCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] requestPermissionArray = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(getActivity(), requestPermissionArray, 1);
                    }
                }
                String imageUrl = new String(Base64.decode(model.photoName, Base64.NO_PADDING));
                // Samples the file to the screen size divided by kSCALE: a 1080 x 1920 screen at
                // 2.5 asks for about 432 x 768.
                imageView.setImageBitmap(GlobalTools.decodeSampledBitmapFromResource(imageUrl, (int) (GlobalValue.kSCREEN_WIDTH / GlobalValue.kSCALE), (int) (GlobalValue.kSCREEN_HEIGHT / GlobalValue.kSCALE)));
            }
        }

    }
}
