/*
 * Main screen that switches between four tab fragments with a RadioGroup and prepares shared state
 * at startup. initView builds the fragments and reuses any the fragment manager restored under
 * their index tags. It then checks the home tab, records screen metrics in GlobalValue, and loads
 * the current project through the VPService singleton, creating and saving a new one if loading
 * fails. onCheckedChanged adds each fragment on its first selection and then only hides or shows
 * it. saveHomePageTitleAndImages then writes a default title and four default banner photos to
 * shared preferences when they are missing.
 */
package com.selvovia.iot_innovation_2.HomeModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.noc2017.R;
import com.google.gson.Gson;
import com.selvovia.iot_innovation_2.DataModule.InputDataPage.Controller.DataPageFragment;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomePhotosSettingPage.Model.HomePhotoModel;
import com.selvovia.iot_innovation_2.SettingModule.SettingPage.Controller.SettingPageFragment;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Controller.VisualProgrammingPageFragment;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    /**
     * A fragment's position in this list is both its tab index and its fragment tag.
     */
    private List<Fragment> fragmentsList = new ArrayList<Fragment>();
    private RadioGroup tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        saveHomePageTitleAndImages();
    }

    private void initView() {

        fragmentsList.add(new HomePageFragment());
        fragmentsList.add(new DataPageFragment());
        fragmentsList.add(new VisualProgrammingPageFragment());
        fragmentsList.add(new SettingPageFragment());
        // After recreation the fragment manager has restored the tabs it held: those are used again.
        for (int i = 0; i < fragmentsList.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (null != restored) fragmentsList.set(i, restored);
        }
        tabBar = findViewById(R.id.tab_bar_radio_group);
        tabBar.setOnCheckedChangeListener(this);
        final int radioButtonIdList[] = new int[]{R.id.tab_bar_item_home,
                R.id.tab_bar_item_data,
                R.id.tab_bar_item_smart,
                R.id.tab_bar_item_setting};
        RadioButton radioButton = findViewById(radioButtonIdList[0]);
        // The listener is already attached, so checking the home button here fires
        // onCheckedChanged, which adds the home fragment. If the button were already checked, no
        // event would fire.
        radioButton.setChecked(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // Caps the scale at 2.5 for densities of 3 or more: 3.0 and 4.0 both become 2.5, while 2.0
        // and 2.75 are kept.
        if (density >= 3) {
            density = 2.5f;
        }
        GlobalValue.kSCALE = density;
        GlobalValue.kSCREEN_WIDTH = dm.widthPixels;
        GlobalValue.kSCREEN_HEIGHT = dm.heightPixels;
        VPService vpService = VPService.sharedInstance();
        // initModel must run before the project calls below. When the stored project cannot be
        // loaded, its name is dropped, and a new project is added and saved under the name
        // getProjectFileName reports at that point.
        vpService.initModel(this);
        String currentProjectFileName = vpService.getProjectFileName();
        boolean isProjectLoaded = vpService.getDocumentProjectModel(currentProjectFileName);
        if (!isProjectLoaded) {
            vpService.removeProjectFileName();
            vpService.addProjectModel();
            vpService.saveDocumentProjectModel(vpService.getProjectFileName());
        }
        vpService.getProjectItems();// 获取项目对应的设备
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An unknown id leaves index at 0, so the home tab is shown.
        int index = 0;
        switch (checkedId){

            case R.id.tab_bar_item_home:

                index = 0;

                break;

            case R.id.tab_bar_item_data:

                index = 1;

                break;

            case R.id.tab_bar_item_smart:

                index = 2;

                break;

            case R.id.tab_bar_item_setting:

                index = 3;

                break;

            default:

                break;

        }

        // Every added fragment but the selected one is hidden (one not yet added is left alone, as
        // support-v4 would report the hide to it before it has an activity), and each is added only
        // on its first selection.
        for(int i = 0; i < fragmentsList.size(); i++) {

            Fragment fragment = fragmentsList.get(i);

            if (i == index) {

                if(!fragment.isAdded()) {

                    // The tag is the list index, which is what initView looks up when it restores
                    // fragments.
                    transaction.add(R.id.main_ragment_container, fragment, String.valueOf(i));
                }

                transaction.show(fragment);

            }  else if (fragment.isAdded()) {

                transaction.hide(fragment);

            }
        }

        transaction.commit();

        // The status bar colour is reset on every tab change.
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);
    }

    /**
     * GONE also frees the tab bar's space, unlike INVISIBLE.
     */
    public void isHiddenTabBar(boolean isHidden) {
        if (isHidden) {
            tabBar.setVisibility(View.GONE);
        } else {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    private void saveHomePageTitleAndImages() {

        SharedPreferences sp = getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE);

        String title = sp.getString(GlobalValue.HOME_PAGE_TITLE_KEY, "");

        // A missing or empty title is replaced. apply() updates the in-memory preferences at once,
        // so later reads in this process see the default.
        if (title.length() == 0) {

            sp.edit().putString(GlobalValue.HOME_PAGE_TITLE_KEY, "物联创新II").apply();

        }

        String homePhotosStr = sp.getString(GlobalValue.HOME_PAGE_PHOTOS_KEY, "");// 获取banner

        boolean isCreate = false;

        if (homePhotosStr.length() == 0) {

            isCreate = true;

        } else {
            List<Object> homePhotosList = GlobalTools.jsonStringToList(homePhotosStr);

            // A stored list whose length is anything but 4 is replaced by the defaults: three user
            // photos would become the four default ones. A list that fails to parse returns null
            // and is kept as it is.
            if (homePhotosList != null && homePhotosList.size() != 4) {

                isCreate = true;

            }
        }

        if (isCreate) {

            String[] defaultHomePhotosNameArray = new String[]{
                    "home_exhibition_1",
                    "home_exhibition_2",
                    "home_exhibition_3",
                    "home_exhibition_4"};

            List<Map> homePhotosList = new ArrayList<>();

            for (String photoName : defaultHomePhotosNameArray) {

                HomePhotoModel model = new HomePhotoModel();
                model.photoName = photoName;
                // Each default is marked selected and default, so the home banner loads it as a
                // drawable resource by name.
                model.isSelect = true;
                model.isDefaultPhoto = true;
                homePhotosList.add(model.getJsonMap());

            }

            Gson gson = new Gson();
            // Gson writes the list of maps as a JSON array, the form that HomePageFragment reads
            // back with jsonStringToList and HomePhotoModel.parsingJson.
            sp.edit().putString(GlobalValue.HOME_PAGE_PHOTOS_KEY, gson.toJson(homePhotosList)).apply();

        }

    }
}
