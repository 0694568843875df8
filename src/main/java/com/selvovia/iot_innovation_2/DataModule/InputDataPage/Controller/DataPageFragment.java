/*
 * Hosts two switchable pages, input data and control output, picked through a title bar whose
 * selection callback this fragment receives. On its first start it builds the page list and sets
 * up the title bar, then shows whichever page the bar reports as selected. Each selection runs one
 * transaction on the activity's fragment manager: it shows the chosen page, adding it to the
 * container first if needed, and hides every other page. When this fragment is hidden, it hides
 * both pages; when it is shown again, it reapplies the bar's current selection.
 */
package com.selvovia.iot_innovation_2.DataModule.InputDataPage.Controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.DataModule.ControlPage.Controller.ControlPageFragment;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalNavTitleView;

import java.util.ArrayList;
import java.util.List;

public class DataPageFragment extends Fragment implements GlobalNavTitleView.GlobalNavTitleViewDelegate {

    //界面
    private GlobalNavTitleView navTitleView;

    private List<Fragment> fragmentsList = new ArrayList<>();

    //初始化View
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_data_page,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // navTitleView stays null until initView runs, so it marks the first start; without this
        // check, each later start would append both pages to the list again.
        if (navTitleView == null) {
            initView();
            navTitleViewTouchButtonWithIndex(navTitleView.getSelectIndex());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //监听隐藏
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the pages gives each of them its own hidden event, which is what lets the input
        // page stop its timer and animation.
        if (hidden) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            for(int i = 0; i < fragmentsList.size();i++){
                transaction.hide(fragmentsList.get(i));
            }
            transaction.commit();
        }else {
            navTitleViewTouchButtonWithIndex(navTitleView.getSelectIndex());
        }
    }

    //初始化View
    private void initView(){
        // List order must match the title order below: index 0 is input data and index 1 is
        // control output. Pages the FragmentManager restored after the activity was recreated are
        // found by the tags they were added with and reused.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment inputPage = manager.findFragmentByTag(InputDataPageFragment.class.getName());
        Fragment controlPage = manager.findFragmentByTag(ControlPageFragment.class.getName());
        fragmentsList.add(inputPage != null ? inputPage : new InputDataPageFragment());
        fragmentsList.add(controlPage != null ? controlPage : new ControlPageFragment());
        navTitleView = (GlobalNavTitleView) getActivity().findViewById(R.id.data_nav_title_View);
        navTitleView.setTitlesArray(getActivity(),new String[]{"输入数据" ,"控制输出"});
        navTitleView.delegate = this;
        navTitleView.touchInterval = 180l;
    }

    //交互
    @Override
    public void navTitleViewTouchButtonWithIndex(int index) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        for(int i = 0; i < fragmentsList.size();i++){
            Fragment fragment = fragmentsList.get(i);
            // For example, with index 1 the input page is hidden, while the control page is added
            // if needed and then shown.
            if (i==index) {
                if (!fragment.isAdded()) {
                    // The tag is the class name, which is the same key initView searches for, so a
                    // page added here can be found again after the activity is recreated.
                    transaction.add(R.id.data_fragment_container,fragment,fragment.getClass().getName());
                }
                transaction.show(fragment);
            }else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }
}
