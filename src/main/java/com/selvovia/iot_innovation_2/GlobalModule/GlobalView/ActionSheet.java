/*
 * Bottom action sheet built in code. Builder stores the titles and the outside-touch flag in the
 * fragment arguments, instantiates the fragment, gives it the listener and adds it in a
 * transaction. onCreateView builds a dimmed backdrop with a bottom-aligned column of buttons and
 * attaches it directly to the activity's decor view, returning null so the fragment holds no view
 * of its own. Each close path goes through dismiss, which removes the fragment; onDestroyView then
 * detaches the overlay and calls onDismiss with isCancel, which only the listed buttons clear.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部操作表：一列按钮加一个取消按钮，作为 Fragment 经传入的 FragmentManager 显示在页面最上层
 * （页面主题 ActionSheetStyleiOS7）
 */
public class ActionSheet extends Fragment {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    private ActionSheetListener mListener;
    private View mView;
    /**
     * Stops a second remove transaction from being committed when taps arrive in quick succession.
     */
    private boolean isDismissed;
    /**
     * Starts true, so the cancel button and backdrop taps count as cancel, and only a listed
     * button clears it.
     */
    private boolean isCancel = true;

    public interface ActionSheetListener {
        // 点击第 index 个按钮（不含取消按钮）
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        // 关闭，isCancel：取消按钮或点击外部关闭
        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        int padding = dp(10);

        FrameLayout rootView = new FrameLayout(context);
        // 半透明背景
        View backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        final boolean cancelableOnTouchOutside = args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is false, the listener still consumes taps on the full-screen
                // backdrop, so the page underneath gets no touches while the sheet is open.
                if (cancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });
        rootView.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 按钮列
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, padding);
        // A clickable panel consumes taps on its padding, so they never reach the backdrop and
        // close the sheet.
        panel.setClickable(true);
        String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                final int index = i;
                Button button = createButton(context, titles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismiss so the later onDestroyView reports false.
                        isCancel = false;
                        if (mListener != null) {
                            // index counts only the listed titles, so the first title is 0
                            // whatever the cancel button is.
                            mListener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        dismiss();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
                // The 1-pixel gap (raw pixels, not dp) lets the dimmed backdrop show between
                // stacked white buttons as a divider.
                params.topMargin = i == 0 ? 0 : 1;
                panel.addView(button, params);
            }
        }
        String cancelTitle = args.getString(ARG_CANCEL_BUTTON_TITLE);
        // Without a cancel title, only a listed button, or a backdrop tap when allowed, closes the
        // sheet.
        if (cancelTitle != null) {
            Button cancelButton = createButton(context, cancelTitle);
            cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
            params.topMargin = padding;
            panel.addView(cancelButton, params);
        }
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 盖在整个页面之上
        mView = rootView;
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(mView);
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent check skips removal when the overlay was never attached or is already gone.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (mListener != null) {
            // Called after the overlay is removed, so the listener sees the page without the
            // sheet.
            mListener.onDismiss(this, isCancel);
        }
    }

    private void dismiss() {
        if (isDismissed) {
            return;
        }
        isDismissed = true;
        // commit is asynchronous, so onDestroyView and onDismiss run later, after the transaction
        // executes.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private Button createButton(Context context, String title) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(Color.rgb(0x00, 0x7A, 0xFF));
        button.setBackgroundColor(Color.WHITE);
        button.setAllCaps(false);
        return button;
    }

    private int dp(float value) {
        // Example: 44 dp on a density-2 screen gives 88 px; fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static class Builder {
        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            // instantiate creates the fragment through its public no-argument constructor and
            // attaches the Bundle as its arguments.
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
            // The listener is a plain field rather than an argument, so only this instance holds
            // it.
            actionSheet.mListener = mListener;
            // Added with the tag "actionSheet" and no container id, so onCreateView runs with a
            // null container and the overlay is attached by hand.
            mFragmentManager.beginTransaction().add(actionSheet, "actionSheet").commit();
            return actionSheet;
        }
    }
}
