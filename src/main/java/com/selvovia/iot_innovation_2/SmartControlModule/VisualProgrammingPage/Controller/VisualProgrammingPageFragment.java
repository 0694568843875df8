/*
 * Runs a visual-programming screen: a scrollable canvas of control blocks and connection lines, a
 * floating radial menu, and pop-up panels for adding controls and for editing controls, ports,
 * switch cases and projects. One integer, menuButtonState, records the screen's current mode.
 * Canvas callbacks, list-view delegate callbacks and button clicks set that mode and then call
 * openMenu, changeMenuButtonAnim, openPopUpViewAnim and openShadowViewAnim to bring the views in
 * line with it. Project data lives in the shared VPService, whose current project model is fetched
 * again through getPModel on each use, and DataModel holds the flags telling whether the device
 * configuration and program were validated. Sending data starts a timeout timer and a
 * lamp-flashing timer whose tasks post numbered messages to uiHandler, while two broadcasts
 * refresh the nav bar or hide the progress dialog.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.WidgetController;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.OmnidirectionalScrollView;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.AboutMePage.HelpIntroPage.Controller.HelpIntroPageActivity;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectAdsorptionModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectConnectionLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectPortModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPEditControlCellModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPProjectItemModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.AddControl.VPAddControlListView;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.Canvas.VPCanvasLayout;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.EditControl.VPEditControlListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as delegate for the canvas, the edit and add list views and the service, so every
 * selection, edit and compile error is routed back through this fragment.
 */
public class VisualProgrammingPageFragment extends Fragment implements View.OnClickListener,
        VPCanvasLayout.VPCanvasLayoutDelegate, VPEditControlListView.VPEditControlListViewDelegate,
        VPAddControlListView.VPAddControlListViewDelegate, VPService.VPServiceDelegate {

    /**
     * Menu modes 0 to 10, stored in menuButtonState. touchMenuButton, changeMenuButtonAnim and
     * openLeftTopButtonAnim each switch on these values, so a new mode needs a case in each of
     * them.
     */
    protected static final int ENUM_VP_MENU_BUTTON_CLOSE = 0;
    protected static final int ENUM_VP_MENU_BUTTON_OPEN_MENU = 1;
    protected static final int ENUM_VP_MENU_BUTTON_EDIT_CONTROL = 2;
    protected static final int ENUM_VP_MENU_BUTTON_OPEN_EDIT_CONTROL = 3;
    protected static final int ENUM_VP_MENU_BUTTON_OPEN_EDIT_PORT = 4;
    protected static final int ENUM_VP_MENU_BUTTON_OPEN_EDIT_CASE = 5;
    protected static final int ENUM_VP_MENU_BUTTON_OPEN_EDIT_PROJECT = 6;
    protected static final int ENUM_VP_MENU_BUTTON_CONNECTION = 7;
    protected static final int ENUM_VP_MENU_BUTTON_DELETE_CONNECTION = 8;
    protected static final int ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL = 9;
    protected static final int ENUM_VP_MENU_BUTTON_HELP = 10;


    /**
     * Holds the canvas as its only child; openProjectModel removes all children and adds a fresh
     * canvas each time a project is opened.
     */
    protected OmnidirectionalScrollView mScrollView;
    private ImageView stateLampImageView;
    /**
     * Created by startStateLampFlashingTimer and cancelled by stopStateLampFlashingTimer;
     * isLampImageBright flips on every tick handled by uiHandler case 1.
     */
    private Timer stateLampFlashingTimer;
    private boolean isLampImageBright;
    private Button sendButton;
    private ProgressDialog progressDialog;
    private DataModel dataModel;
    private VPService service;
    protected VPCanvasLayout vpCanvasView;
    private RelativeLayout navBar;
    private TextView navBarTitle;
    /**
     * Heights read from dimension resources in initView; fullScreenAnim shifts the floating
     * buttons by these amounts.
     */
    private float navBarHeight;
    private float tabBarHeight;
    private boolean isFullScreen;
    /**
     * Filled in buttonsIdArray order: 0 is the menu button, 1 to 4 stack vertically above it
     * (module, math, logic, project), 5 and 6 sit to its left (save, connection), and 7 is the
     * top-left button.
     */
    protected Button[] buttonsArray = new Button[8];
    /**
     * For each satellite button, the vector from its laid-out position to the menu button; index i
     * belongs to buttonsArray[i + 1] and textViewsArray[i].
     */
    protected Point[] buttonsOffsetArray = new Point[6];
    protected TextView[] textViewsArray = new TextView[6];
    /**
     * View id of the selected category button, or 0 when none is selected; selectButton sets it
     * and clears it again.
     */
    private int menuButtonSelectTag;
    /**
     * Horizontal distance from the top-left button's visible position to its hidden one; it is
     * negative, so a translation by it moves the button off the left edge.
     */
    protected int leftTopButtonOffsetX;
    /**
     * Remembers whether the top-left button is slid in, so openLeftTopButtonAnim slides it only
     * when the requested state differs.
     */
    private boolean isOpenLeftButton;
    protected int menuButtonState;
    protected Point menuButtonOrigin;
    /**
     * Container that hosts either editControlListView or addControlListView; openPopUpViewAnim
     * swaps them in and out.
     */
    protected RelativeLayout popUpLayout;
    protected View shandowView;
    private TextView promptTextView;
    private VPEditControlListView editControlListView;
    private VPAddControlListView addControlListView;

    /**
     * Inflates the screen layout. All child views are looked up later through
     * getActivity().findViewById, so they have to be attached by the time onActivityCreated runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_smart_page, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // service is only assigned inside initView, so the three setup steps run once per fragment
        // instance. Their order matters: initView assigns service, which initPopUpView passes to
        // the add-control list.
        if (service == null){
            initView();
            initButtons();
            initPopUpView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration made in initView and stops the lamp timer so it no
        // longer posts messages to uiHandler.
        getActivity().unregisterReceiver(broadcastReceiver);
        stopStateLampFlashingTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the project's saved scroll position after a 500 ms pause. The sleep runs on a
        // background thread so the UI thread is not blocked, and the scroll itself is posted back
        // to the view's thread through mScrollView.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (service.getPModel() != null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final PointF point = service.getPModel().point;
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo((int)point.x, (int)point.y);
                        }
                    });
                }
            }
        }).start();
    }

    private void initView() {
        // Sets the activity theme before any of this screen's dialogs or views are built.
        getActivity().setTheme(R.style.ActionSheetStyleiOS7);
        mScrollView = (OmnidirectionalScrollView) getActivity().findViewById(R.id.vp_om_scroll_view);
        navBar = (RelativeLayout) getActivity().findViewById(R.id.nav_bar);
        navBarTitle = (TextView) getActivity().findViewById(R.id.nav_bar_title);
        shandowView = getActivity().findViewById(R.id.vp_shadow_view);
        shandowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallow touches so they don't reach the canvas underneath.
            }
        });
        popUpLayout = (RelativeLayout) getActivity().findViewById(R.id.vp_pop_up_layout);
        promptTextView = (TextView) getActivity().findViewById(R.id.vp_text_view_prompt);
        // Registering as the service delegate is what routes the compileProgramError callbacks
        // back to this fragment.
        service = VPService.sharedInstance();
        service.delegate = this;
        dataModel = DataModel.sharedInstance();
        // Needs navBarTitle and mScrollView from the lookups above, and builds the first canvas
        // from the service's current project.
        openProjectModel(service.getPModel());
        stateLampImageView = (ImageView) getActivity().findViewById(R.id.state_lamp_image_view);
        sendButton = (Button) getActivity().findViewById(R.id.btn_vp_send_button);
        sendButton.setOnClickListener(this);
        // Only these two actions are registered; broadcastReceiver switches on the same two
        // strings.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vpRefreshNav");
        intentFilter.addAction("vpHideProgressDialog");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // Must follow the sendButton and stateLampImageView lookups and the dataModel assignment,
        // because it reads all three.
        refreshNav();
        // The spinner cannot be dismissed by the user. It is hidden by uiHandler cases 2 and 3 on
        // timeout, or by the vpHideProgressDialog broadcast.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("发送中...");
        navBarHeight = getActivity().getResources().getDimension(R.dimen.nav_bar_height);
        tabBarHeight = getActivity().getResources().getDimension(R.dimen.tab_bar_height);
    }

    private void initButtons() {
        // Positions are in pixels derived from dp constants. Example with density 2 on a 1080x1920
        // screen: y_offset 160, height 1760, menu origin (960, 1640), diameter 100 and spacing
        // 140.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int y_offset = (int) (80.0F * density);
        int width = dm.widthPixels;
        int height = dm.heightPixels - y_offset;
        menuButtonOrigin = new Point((int)(width - 60.0F * density), (int)(height - 60.0F * density));
        int menuButtonDiameter = (int) (50.0F * density);
        int menuButtonCenterSpacing = (int)(menuButtonDiameter + 20.0F * density);
        Point[] buttonsOriginArray = new Point[6];
        int i;
        // The four vertical slots sit one spacing apart above the menu button; with the example
        // numbers their y values are 1500, 1360, 1220 and 1080.
        for (i = 0; i < 4; ++i) {
            Point buttonOrigin = new Point(menuButtonOrigin.x, menuButtonOrigin.y - (i + 1) * menuButtonCenterSpacing);
            buttonsOriginArray[i] = buttonOrigin;
        }
        // The two horizontal slots sit to the left of the menu button, at x 820 and 680 in the
        // example, and go into indices 4 and 5.
        for (i = 0; i < 2; ++i) {
            Point buttonOrigin = new Point(menuButtonOrigin.x - (i + 1) * menuButtonCenterSpacing, menuButtonOrigin.y);
            buttonsOriginArray[i + 4] = buttonOrigin;
        }
        // This order fixes the buttonsArray indices that later code reads by number, such as 6 for
        // connection and 7 for the top-left button.
        Integer[] buttonsIdArray = {R.id.btn_vp_menu, R.id.btn_vp_module, R.id.btn_vp_math, R.id.btn_vp_logic, R.id.btn_vp_project, R.id.btn_vp_save, R.id.btn_vp_connection, R.id.btn_vp_left_top};
        for (i = 0; i < buttonsIdArray.length; ++i) {
            Button button = (Button) getActivity().findViewById(buttonsIdArray[i]);
            button.setOnClickListener(this);
            // Only the menu button is placed in this loop; the satellites are placed below and the
            // top-left button at the end.
            if (i == 0) {
                WidgetController.setLayout(button, menuButtonOrigin.x, menuButtonOrigin.y);
            }
            buttonsArray[i] = button;
        }
        // Labels sit diameter minus 4 dp below their button's top edge, which is 92 px with
        // density 2.
        int textViewOriginYSpacing = (int)(menuButtonDiameter - 4.0F * density);
        Integer[] textViewsIdArray = new Integer[6];
        textViewsIdArray[0] = R.id.tv_vp_module;
        textViewsIdArray[1] = R.id.tv_vp_math;
        textViewsIdArray[2] = R.id.tv_vp_logic;
        textViewsIdArray[3] = R.id.tv_vp_project;
        textViewsIdArray[4] = R.id.tv_vp_save;
        textViewsIdArray[5] = R.id.tv_vp_connection;

        for (i = 0; i < textViewsIdArray.length; ++i) {
            TextView textView = (TextView) getActivity().findViewById(textViewsIdArray[i]);
            textView.setVisibility(View.INVISIBLE);
            textViewsArray[i] = textView;
            // Button i + 1 pairs with label i and slot i, which skips the menu button at index 0.
            Button button = buttonsArray[i + 1];
            button.setVisibility(View.INVISIBLE);
            Point buttonPoint = buttonsOriginArray[i];
            WidgetController.setLayout(button, buttonPoint.x, buttonPoint.y);
            // The first vertical button at (960, 1500) gets offset (0, 140). Translating by it
            // draws the button exactly over the menu button, where it stays hidden until the menu
            // opens.
            Point buttonOffset = new Point(menuButtonOrigin.x - buttonPoint.x, menuButtonOrigin.y - buttonPoint.y);
            button.setTranslationX(buttonOffset.x);
            button.setTranslationY(buttonOffset.y);
            buttonsOffsetArray[i] = buttonOffset;
            Point textViewPoint = new Point();
            textViewPoint.x = buttonPoint.x;
            textViewPoint.y = buttonPoint.y + textViewOriginYSpacing;
            WidgetController.setLayout(textView, textViewPoint.x, textViewPoint.y);
            buttonPoint.x -= menuButtonOrigin.x;
            buttonPoint.y -= menuButtonOrigin.y;
        }
        // With density 2 the hidden x is -120 and the visible x is 30, so leftTopButtonOffsetX is
        // -150 and the button starts fully off the left edge.
        Point leftTopButtonCloseOrigin = new Point((int)(-10.0F * density - menuButtonDiameter), (int)(55.0F * density));
        Point leftTopButtonOpenOrigin = new Point((int)(15.0F * density), leftTopButtonCloseOrigin.y);
        Button leftTopButton = buttonsArray[buttonsArray.length - 1];
        WidgetController.setLayout(leftTopButton, leftTopButtonOpenOrigin.x, leftTopButtonOpenOrigin.y);
        leftTopButtonOffsetX = leftTopButtonCloseOrigin.x - leftTopButtonOpenOrigin.x;
        leftTopButton.setTranslationX(leftTopButtonOffsetX);
    }

    /**
     * Both pop-up lists are built once here and reused. openPopUpViewAnim only attaches and
     * detaches them, so state set on them survives between openings.
     */
    public void initPopUpView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        editControlListView = new VPEditControlListView(getActivity(), getFragmentManager());
        editControlListView.delegate = this;
        editControlListView.setLayoutParams(params);
        addControlListView = new VPAddControlListView(getActivity(), service);
        addControlListView.delegate = this;
        addControlListView.setLayoutParams(params);
    }

    /**
     * Takes one of two paths. If the configuration is validated, the program is compiled: when
     * compileProgram returns non-null, code 11 is sent and the program-validated flag is cleared,
     * and when it returns null nothing is sent and no dialog or timeout is started. Otherwise
     * devicesState is reset to 0 and code 9 is sent.
     */
    public void sendData() {
        boolean isConfig = false;
        boolean isHud = true;
        if (dataModel.getIsValidationConfig()) {
            if (service.compileProgram() != null) {
                dataModel.sendData(null, 11);
                dataModel.setIsValidationVP(getActivity(), false);
            } else {
                isHud = false;
            }
        } else {
            isConfig = true;
            dataModel.devicesState = 0;
            dataModel.sendData(null, 9);
        }
        // Copied into a final local because the anonymous TimerTask below can only capture final
        // variables.
        final boolean tIsConfig = isConfig;
        if (isHud) {
            progressDialog.show();
            // Runs once, 20 s later, whether or not a reply arrived. It reports failure only if
            // the matching validation flag is still false, posting 2 for the configuration path
            // and 3 for the program path.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (tIsConfig) {//配置
                        if (!dataModel.getIsValidationConfig()) {
                            Message msg = new Message();
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        if (!dataModel.getIsValidationVP()) {
                            Message msg = new Message();
                            msg.what = 3;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            };
            timer.schedule(timerTask, 20000L);
        }
    }

    @Override
    public void onClick(View view) {
        // The menu button gets no touch pop because touchMenuButton runs its own rotate and scale
        // animations through openMenu and changeMenuButtonAnim.
        switch (view.getId()) {
            case R.id.btn_vp_module:
            case R.id.btn_vp_math:
            case R.id.btn_vp_logic:
                touchButtonAnim(view);
                openAddControlView(view.getId());
                break;
            case R.id.btn_vp_project:
                touchButtonAnim(view);
                openEditProjectView();
                break;
            case R.id.btn_vp_save:
                touchButtonAnim(view);
                saveProject();
                break;
            case R.id.btn_vp_connection:
                touchButtonAnim(view);
                touchSelectConnectionButton();
                break;
            case R.id.btn_vp_left_top:
                touchButtonAnim(view);
                touchLeftTopButton();
                break;
            case R.id.btn_vp_menu:
                touchMenuButton();
                break;
            case R.id.btn_vp_send_button:
                touchButtonAnim(view);
                sendButtonUpInside();
                break;
        }
    }

    /**
     * Requires a Bluetooth device. The lamp check reads the configuration flag after sendData
     * returns, so flashing starts whenever the configuration is still unvalidated at that moment.
     */
    public void sendButtonUpInside() {
        if (!dataModel.isBluetoothDevices) {
            GlobalMsgView.showMsg(getActivity(), "请先连接蓝牙！");
        } else {
            sendData();
            if (!dataModel.getIsValidationConfig()) {
                startStateLampFlashingTimer();
            }
        }
    }

    @Override
    public void compileProgramErrorLine(VPProjectLineModel lineModel) {
        vpCanvasView.drawConnectLine(lineModel, true);
        setScrollViewToFrameCenter(lineModel.frame);
    }

    @Override
    public void compileProgramErrorControl(VPProjectControlModel controlModel) {
        vpCanvasView.drawControl(controlModel, true, 0);
        setScrollViewToFrameCenter(controlModel.viewFrame);
    }

    @Override
    public void compileProgramErrorXpxs(VPProjectControlModel controlModel, VPProjectXPXSModel xpxsModel) {
        vpCanvasView.drawControl(controlModel, false, xpxsModel.getXId());

        // The connection point's frame is relative to its control, so it is shifted by the
        // control's origin. Example: frame (10, 20) inside a control at (300, 400) becomes (310,
        // 420) in canvas coordinates.
        RectF frame = new RectF(xpxsModel.frame);
        frame.offset(controlModel.viewFrame.left, controlModel.viewFrame.top);
        setScrollViewToFrameCenter(frame);
    }

    @Override
    public void canvasViewTouchControl(VPProjectControlModel model) {
        if (model != null) {
            int tMenuButtonState = menuButtonState;
            menuButtonState = ENUM_VP_MENU_BUTTON_EDIT_CONTROL;
            switch (tMenuButtonState) {
                case ENUM_VP_MENU_BUTTON_CLOSE:
                case ENUM_VP_MENU_BUTTON_OPEN_EDIT_PORT:
                    break;
                default:
                    openMenu(false);
                    break;
            }
            // Only loads the control into the edit list; the panel appears when the menu button is
            // tapped next, which moves EDIT_CONTROL to OPEN_EDIT_CONTROL in touchMenuButton.
            editControlListView.setControl(model, service.getPModel(), false);
        } else {
            menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
            openMenu(true);
        }
        changeMenuButtonAnim();
    }

    @Override
    public void closeConnectionLine() {
        touchSelectConnectionButton();
    }

    @Override
    public void canvasViewTouchControl(VPProjectControlModel control, VPProjectXPXSModel xpxsModel) {
        switch (control.controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_EDIT_PORT;
                VPProjectPortModel portModel = service.getPModel().idToPortModelWithControlId(control.getCId(), xpxsModel.getXId());
                if (portModel == null) {
                    portModel = VPProjectPortModel.initWithControlId(control.getCId(), xpxsModel.getXId());
                }
                editControlListView.setPort(portModel, service.getPModel());
                break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_EDIT_CASE;
                editControlListView.setSwitch(control, xpxsModel);
                break;
        }
        openShadowViewAnim(true);
        openPopUpViewAnim(true, true);
        changeMenuButtonAnim();
    }

    @Override
    public void canvasViewTouchLine(VPProjectLineModel model) {
        if (model != null) {
            int tMenuButtonState = menuButtonState;
            menuButtonState = ENUM_VP_MENU_BUTTON_DELETE_CONNECTION;
            switch (tMenuButtonState) {
                case ENUM_VP_MENU_BUTTON_CLOSE:
                case ENUM_VP_MENU_BUTTON_OPEN_EDIT_PORT:
                    break;
                default:
                    openMenu(false);
                    break;
            }
        } else {
            menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
            openMenu(true);
        }
        changeMenuButtonAnim();
    }

    @Override
    public void editControlButton(int style, VPProjectControlModel controlModel) {
        switch (style) {
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON:
                GlobalMsgView.showUpdateMsg(getActivity());
                break;
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DIS_LINE:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
                openMenu(true);
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);
                vpCanvasView.closeSelect(true);
                vpCanvasView.removeAllLine(controlModel);
                vpCanvasView.drawControl(controlModel);
                break;
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DELETE:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
                openMenu(true);
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);

                // Deleting an extension control also removes the port that created it. The main
                // control and point come from the control's own main ids by default.
                if (controlModel.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION) {
                    int mainId = controlModel.getMainId();
                    int mainXpxsId = controlModel.getMainXpxsId();

                    // If the extension has a line, the first line's first end overrides those ids.
                    // This is the case for the variant that is joined to its main control by a
                    // line instead of by adsorption.
                    if (controlModel.linesList != null && controlModel.linesList.size() > 0) {
                        VPProjectLineModel lineModel = service.getPModel().idToLineModel(controlModel.linesList.get(0));
                        mainId = lineModel.getOneId();
                        mainXpxsId = lineModel.getXpxsOne();
                    }

                    VPProjectPortModel portModel = service.getPModel().idToPortModelWithControlId(mainId, mainXpxsId);
                    // The affected controls are updated first; then the extension's own ports and
                    // the extension are removed, and only after that is the main port dropped from
                    // the project.
                    changePortAndControl(portModel);
                    removeExtensionControl(controlModel);
                    service.getPModel().removePortModel(portModel);
                }
                vpCanvasView.removeControl(controlModel);
                break;
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_GROUP:
                GlobalMsgView.showUpdateMsg(getActivity());
                break;
        }
    }

    @Override
    public void editPortButton(int style, VPProjectPortModel portModel) {
        switch (style) {
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DELETE:
                menuButtonState = ENUM_VP_MENU_BUTTON_EDIT_CONTROL;
                changeMenuButtonAnim();
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);

                service.getPModel().removePortModel(portModel);
                changePortAndControl(portModel);
                removeExtensionControlWithPortModel(portModel);
                editControlListView.setControl(vpCanvasView.refreshSelectControl(), service.getPModel(), false);
                break;
        }
    }

    @Override
    public void editSwitchButton(int style, VPProjectControlModel controlModel) {
        switch (style) {
            case VPEditControlCellModel.ENUM_VP_EDIT_CONTROL_CELL_BUTTON_DELETE:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_EDIT_CONTROL;
                changeMenuButtonAnim();
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);

                editControlListView.setControl(vpCanvasView.refreshSelectControl(), service.getPModel(), false);
                break;
        }
    }

    @Override
    public void selectProject(VPProjectItemModel projectItemModel) {
        touchMenuButton();
        if (service.getDocumentProjectModel(projectItemModel.getProjectFileName())) {
            service.setProjectFileName(projectItemModel.getProjectFileName());
            openProjectModel(service.getPModel());
        }
        dataModel.setIsValidationConfig(getActivity(), false);
    }

    @Override
    public void renameProject(VPProjectItemModel projectItemModel) {
        navBarTitle.setText(projectItemModel.projectName);
        service.getPModel().name = projectItemModel.projectName;
        if (!service.saveDocumentProjectModel(projectItemModel.getProjectFileName())) {
            GlobalMsgView.showMsg(getActivity(), "保存文件失败！");
        }
    }

    @Override
    public void addProject(String projectName) {
        // The file name comes from the incremented counter, so with projectItemsIndex 3 the new
        // file is "project-4".
        ++service.projectItemsIndex;
        service.addProjectModel();
        service.getPModel().name = projectName;
        service.setProjectFileName("project-" + service.projectItemsIndex);
        if (!service.saveDocumentProjectModel(service.getProjectFileName())) {
            GlobalMsgView.showMsg(getActivity(), "保存文件失败！");
        }
        openProjectModel(service.getPModel());
        // Refreshes the service's project list so the new project appears the next time the
        // project panel opens.
        service.getProjectItems();
        touchMenuButton();
        dataModel.setIsValidationConfig(getActivity(), false);
    }

    @Override
    public void deleteProject(VPProjectItemModel projectItemModel) {
        // The count is taken before removal, so count > 1 means at least one other project
        // remains.
        int count = service.getProjectItemsList().size();
        service.getProjectItemsList().remove(projectItemModel);
        service.deleteProject(projectItemModel.getProjectFileName());
        if (count > 1) {
            service.getProjectItems();
            // If the deleted project was the open one, the first remaining project is loaded and
            // the panel closes. Otherwise the panel stays open and only its list is rebuilt.
            if (service.getProjectFileName().equals(projectItemModel.getProjectFileName())) {
                VPProjectItemModel firstObject = service.getProjectItemsList().get(0);
                service.setProjectFileName(firstObject.getProjectFileName());
                service.getDocumentProjectModel(firstObject.getProjectFileName());
                openProjectModel(service.getPModel());
                touchMenuButton();
                dataModel.setIsValidationConfig(getActivity(), false);
            } else {
                editControlListView.initEditProject(service.getProjectItemsList());
                editControlListView.reloadData();
            }
        } else {
            // When the last project is deleted, a fresh empty project is created, saved under a
            // new file name and opened, so a project is still open after deleting the last one.
            service.removeProjectFileName();
            service.addProjectModel();
            service.saveDocumentProjectModel(service.getProjectFileName());
            openProjectModel(service.getPModel());
            touchMenuButton();
            dataModel.setIsValidationConfig(getActivity(), false);
        }

    }

    @Override
    public void addControlDidSelectRow(VPProjectControlModel controlModel) {
        if (menuButtonState == ENUM_VP_MENU_BUTTON_HELP) {
            pushHelpIntroPage(controlModel);
        } else {
            boolean isEdit = false;
            switch (controlModel.controlTypeStyle) {
                // If-else and execute controls are placed and drawn straight away; any other type
                // is placed and then opened in the edit panel, so its settings are chosen before
                // it is drawn.
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE:
                    vpCanvasView.addControl(controlModel);
                    vpCanvasView.drawControl(controlModel);
                    break;
                default:
                    vpCanvasView.addControl(controlModel);
                    editControlListView.setControl(controlModel, service.getPModel(), true);
                    isEdit = true;
                    break;
            }
            if (isEdit) {
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_EDIT_CONTROL;
            } else {
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
            }
            // Passing the current tag deselects the category button and resets menuButtonSelectTag
            // to 0.
            selectButton(menuButtonSelectTag);
            openMenu(!isEdit);
            changeMenuButtonAnim();
            // With isEdit true the edit list replaces the add list; otherwise the add panel and
            // shadow fade away and the full menu returns.
            openPopUpViewAnim(isEdit, true);
            openShadowViewAnim(isEdit);
        }
    }

    /**
     * A new canvas is built for each project, so any selection, connection mode or highlight on
     * the old canvas is discarded; the delegate must be set again on the new instance.
     */
    private void openProjectModel(VPProjectModel projectModel) {
        navBarTitle.setText(projectModel.name);
        mScrollView.removeAllViews();
        vpCanvasView = new VPCanvasLayout(getActivity(), projectModel);
        mScrollView.addView(vpCanvasView);
        vpCanvasView.setProjectModel(projectModel);
        vpCanvasView.delegate = this;
        mScrollView.refreshChild();
        // Scrolls to the point saved in the service's current project, which every caller has made
        // the project passed in.
        PointF point = service.getPModel().point;
        mScrollView.scrollTo((int)point.x, (int)point.y);

        // After 1 s, on the timer's thread, a thumbnail is created only if none exists yet for the
        // current file name. The name is read when the task runs, not when it is scheduled.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!service.isThumbnail(service.getProjectFileName())) {
                    service.saveThumbnail(service.getProjectFileName(), vpCanvasView.createThumbnail());
                }
            }
        };
        new Timer().schedule(task, 1000L);
    }

    /**
     * A validated configuration shows the send label and a steady bright lamp and stops any
     * flashing; otherwise the button reads as a configuration button and the lamp is dim.
     */
    public void refreshNav() {
        int imageId;
        if (dataModel.getIsValidationConfig()) {
            sendButton.setText("发送");
            stopStateLampFlashingTimer();
            imageId = R.mipmap.lamp_bright_1;
        } else {
            sendButton.setText("配置");
            imageId = R.mipmap.lamp_destroy_0;
        }
        stateLampImageView.setImageResource(imageId);
    }

    /**
     * Animates the menu button and both satellite groups and slides the top-left button in or out
     * together.
     */
    private void openMenu(boolean isOpen) {
        openMenuButtonAnim(isOpen);
        openMenuVerticalButtonsAnim(isOpen);
        openMenuHorizontalButtonsAnim(isOpen);
        openLeftTopButtonAnim(isOpen);
    }

    /**
     * Central state machine for the menu button: each mode decides what a tap closes, commits or
     * opens next, and most cases set the following mode before animating.
     */
    private void touchMenuButton() {
        switch (menuButtonState) {
            case ENUM_VP_MENU_BUTTON_CLOSE:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
                openMenu(true);
                break;
            case ENUM_VP_MENU_BUTTON_OPEN_MENU:
                menuButtonState = ENUM_VP_MENU_BUTTON_CLOSE;
                openMenu(false);
                break;
            // Shows the edit panel for the control that canvasViewTouchControl already loaded into
            // the list.
            case ENUM_VP_MENU_BUTTON_EDIT_CONTROL:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_EDIT_CONTROL;
                changeMenuButtonAnim();
                openPopUpViewAnim(true, true);
                openShadowViewAnim(true);
                break;
            // Closing the edit panel is what commits the edit: editSelectControl applies the
            // list's values to the control and redraws it before the selection is cleared.
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_CONTROL:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
                openMenu(true);
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);
                VPProjectControlModel control = editControlListView.getEditControl();
                editSelectControl(control);
                vpCanvasView.closeSelect(true);
                break;
            // The port is applied only when portXpxsCompat approves it; otherwise nothing changes
            // and the panel stays open. Any existing extension on the point is removed before
            // editSelectPort may add a new one.
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_PORT:
                VPProjectPortModel portModel = editControlListView.getEditPort();
                if (service.getPModel().portXpxsCompat(getActivity(), portModel)) {
                    removeExtensionControlWithPortModel(portModel);
                    editSelectPort(portModel);

                    VPProjectControlModel selectControl = vpCanvasView.refreshSelectControl();
                    // The mode is still OPEN_EDIT_PORT at this call, so canvasViewTouchControl
                    // moves to EDIT_CONTROL without collapsing the menu, or back to OPEN_MENU if
                    // nothing is selected.
                    canvasViewTouchControl(selectControl);
                    openPopUpViewAnim(false, true);
                    openShadowViewAnim(false);
                }
                break;
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_CASE:
                // The mode is still OPEN_EDIT_CASE here, so canvasViewTouchControl falls into its
                // default branch and collapses the menu.
                editControlListView.editCase();
                VPProjectControlModel refreshSelectControl = vpCanvasView.refreshSelectControl();
                canvasViewTouchControl(refreshSelectControl);
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);
                break;
            // openEditProjectView already hid the satellites and the top-left button, so only the
            // menu button needs its closing animation.
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_PROJECT:
                menuButtonState = ENUM_VP_MENU_BUTTON_CLOSE;
                openMenuButtonAnim(false);
                openPopUpViewAnim(false, true);
                openShadowViewAnim(false);
                break;
            case ENUM_VP_MENU_BUTTON_CONNECTION:
                // touchSelectConnectionButton leaves connection mode and sets OPEN_MENU, which is
                // then overridden to CLOSE.
                touchSelectConnectionButton();
                menuButtonState = ENUM_VP_MENU_BUTTON_CLOSE;
                openMenu(false);
                break;
            case ENUM_VP_MENU_BUTTON_DELETE_CONNECTION:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
                openMenu(true);
                changeMenuButtonAnim();
                vpCanvasView.removeSelectLine();
                break;
            // Passing the selected tag to selectButton deselects that category button before the
            // add panel closes.
            case ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL:
            case ENUM_VP_MENU_BUTTON_HELP:
                selectButton(menuButtonSelectTag);
                openMenu(false);
                openShadowViewAnim(false);
                openPopUpViewAnim(false, false);
                menuButtonState = ENUM_VP_MENU_BUTTON_CLOSE;
                break;
        }
    }

    /**
     * If the add panel is open, it is closed first by reopening the same category, which toggles
     * it off and sets OPEN_MENU. The connection mode then toggles: CONNECTION goes back to
     * OPEN_MENU, and any other mode enters CONNECTION and turns on line drawing on the canvas.
     */
    private void touchSelectConnectionButton() {
        if(menuButtonState == ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL || menuButtonState == ENUM_VP_MENU_BUTTON_HELP) {
            openAddControlView(menuButtonSelectTag);
        }
        Button selectButton = buttonsArray[6];
        int imageId = 0;
        boolean isConnectionLine = false;
        switch (menuButtonState) {
            case ENUM_VP_MENU_BUTTON_CONNECTION:
                imageId = R.mipmap.btn_vp_connection;
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
                break;
            default:
                imageId = R.mipmap.btn_vp_connection_select;
                menuButtonState = ENUM_VP_MENU_BUTTON_CONNECTION;
                isConnectionLine = true;
                break;
        }
        if (imageId > 0) {
            selectButton.setBackgroundResource(imageId);
        }
        vpCanvasView.openConnectionLine(isConnectionLine);
    }

    /**
     * Connection mode is left first. selectButton returns true for a newly chosen category, so the
     * add list is pointed at it, and false when the same button is tapped again, so the panel
     * closes and the mode returns to OPEN_MENU.
     */
    private void openAddControlView(int index) {
        if(menuButtonState == ENUM_VP_MENU_BUTTON_CONNECTION) {
            touchSelectConnectionButton();
        }
        boolean isOpen = selectButton(index);
        if (isOpen) {
            addControlListView.setAddControlIndex(index);
        } else {
            menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_MENU;
        }
        openPopUpViewAnim(isOpen, false);
        // The shadow changes only when the mode is OPEN_MENU at this point, that is on first
        // opening or on closing. Switching categories while the add panel is open leaves the
        // shadow as it is.
        if (menuButtonState == ENUM_VP_MENU_BUTTON_OPEN_MENU) {
            openShadowViewAnim(isOpen);
        }
        if (isOpen) {
            menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL;
        }
        // Refreshes the top-left icon, which shows help in OPEN_ADD_CONTROL mode.
        openLeftTopButtonAnim(true);
    }

    /**
     * Any connection mode or selected category is cleared first. The satellites and top-left
     * button then hide, while the menu button keeps its rotated open look.
     */
    private void openEditProjectView() {
        switch (menuButtonState) {
            case ENUM_VP_MENU_BUTTON_CONNECTION:
                touchSelectConnectionButton();
                break;
            case ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL:
                selectButton(menuButtonSelectTag);
                break;
        }
        menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_EDIT_PROJECT;
        editControlListView.initEditProject(service.getProjectItemsList());
        openMenuVerticalButtonsAnim(false);
        openMenuHorizontalButtonsAnim(false);
        openLeftTopButtonAnim(false);
        openShadowViewAnim(true);
        openPopUpViewAnim(true, true);
    }

    /**
     * While the add panel is open the top-left button toggles help mode; in any other mode it
     * toggles full screen. openLeftTopButtonAnim(true) then only refreshes the icon, because the
     * button is already slid in.
     */
    private void touchLeftTopButton() {
        switch (menuButtonState) {
            case ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL:
                menuButtonState = ENUM_VP_MENU_BUTTON_HELP;
                openLeftTopButtonAnim(true);
                break;
            case ENUM_VP_MENU_BUTTON_HELP:
                menuButtonState = ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL;
                openLeftTopButtonAnim(true);
                break;
            default:
                fullScreenAnim();
                openLeftTopButtonAnim(true);
                break;
        }
    }

    /**
     * Example: with no tag, tapping module selects it and returns true; tapping math then
     * deselects module, selects math and returns true; tapping math again clears the tag to 0,
     * deselects math and returns false.
     */
    private boolean selectButton(int buttonTag) {
        Button button;
        boolean isSelect = true;
        if(menuButtonSelectTag == buttonTag) {
            isSelect = false;
            menuButtonSelectTag = 0;
        } else {
            if(menuButtonSelectTag > 0) {
                button = (Button) getActivity().findViewById(menuButtonSelectTag);
                button.setSelected(false);
            }
            menuButtonSelectTag = buttonTag;
        }
        button = (Button) getActivity().findViewById(buttonTag);
        button.setSelected(isSelect);
        return isSelect;
    }

    /**
     * Applies the edit list's values to a control and redraws it; a null control is ignored.
     */
    private void editSelectControl(VPProjectControlModel editControl) {
        if (editControl != null) {
            switch(editControl.controlTypeStyle) {
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:
                    // Main and extension controls reconfigure from their "type" parameter only
                    // when it is non-empty, and return without the group layout below.
                    String config = (String)editControl.parametersMap.get("type");
                    if (config != null && config.length() > 0) {
                        editControl.changeControlConfig(config, service.getConfigMap(), service.getStyleMap());
                        vpCanvasView.drawControl(editControl);
                        dataModel.setIsValidationConfig(getActivity(), false);
                    }
                    return;
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:
                    // After the case count is recomputed, each line is checked at whichever end
                    // belongs to this control, and lines whose connection point no longer exists
                    // are removed.
                    editControl.changeControlNumber(service.getConfigMap(), service.getStyleMap());
                    for (Integer lineNumber : editControl.linesList) {
                        VPProjectLineModel line = service.getPModel().idToLineModel(lineNumber);
                        int xId = 0;
                        if (line.getOneId() == editControl.getCId()) {
                            xId = line.getXpxsOne();
                        } else {
                            xId = line.getXpxsTwo();
                        }

                        if (editControl.idToXpxsModel(xId) == null) {
                            vpCanvasView.removeLine(line, 0);
                        }
                    }
                // The switch case has no break, so after its line cleanup it also runs this layout
                // step.
                default:
                    editControl.calculateControlWithArray(service.getPModel().controlsList);
                    // If the control belongs to a group, the whole group is laid out again;
                    // otherwise only the control itself is redrawn.
                    List<VPProjectControlModel> controlsList = service.getPModel().controlToGroup(editControl);
                    if (controlsList != null && controlsList.size() > 0) {
                        List<VPProjectControlModel> controlsMList = new ArrayList<>();
                        controlsMList.addAll(controlsList);

                        boolean isNeedCalculate;
                        int i;
                        for(i = 0; i < controlsMList.size(); ++i) {
                            VPProjectControlModel cModel = controlsMList.get(i);
                            // Every member after the first that is attached to a main connection
                            // point is flagged for position recalculation; the first entry is not
                            // flagged here.
                            if (i > 0 && cModel.getMainXpxsId() > 0) {
                                cModel.isNeedCalculateConnect = true;
                            }
                        }

                        // Repeat until no grouped control changes its position any more.
                        do {
                            isNeedCalculate = false;
                            for (VPProjectControlModel cModel : controlsMList) {
                                if (cModel.isNeedCalculateConnect && cModel.calculateXYWithList(controlsMList)) {
                                    isNeedCalculate = true;
                                }
                            }
                        } while(isNeedCalculate);

                        // Every member of the group is redrawn, because any of them may have moved
                        // during the loop.
                        for (i = 0; i < controlsList.size(); i++) {
                            vpCanvasView.drawControl(controlsList.get(i));
                        }
                        return;
                    } else {
                        vpCanvasView.drawControl(editControl);
                        return;
                    }
            }
        } else {
            return;
        }
    }

    private void editSelectPort(VPProjectPortModel editPort) {
        // A sensorStyleStr of "0" removes the port from the project instead of storing it. A port
        // already in the project is replaced by removing and re-adding it, and a new one is simply
        // added.
        if (editPort.sensorStyleStr.equals("0")) {
            service.getPModel().removePortModel(editPort);
            changePortAndControl(editPort);
        } else {
            if (service.getPModel().idToPortModel(editPort.getPId()) != null) {
                service.getPModel().removePortModel(editPort);
                service.getPModel().addPortModel(editPort);
                changePortAndControl(editPort);
            } else {
                service.getPModel().addPortModel(editPort);
            }
            service.getPModel().changePortModel(editPort);
        }
        switch(editPort.getPortStyle()) {
            // The plain extension variant is snapped onto the main control: its connection point 1
            // is adsorbed onto the port's point on the main control.
            case VPProjectPortModel.ENUM_VPP_PORT_EXTENSION:
                VPProjectControlModel extensionControl = portToExtensionControl(editPort);
                vpCanvasView.addControl(extensionControl);
                VPProjectAdsorptionModel adsorption = new VPProjectAdsorptionModel();
                adsorption.selectControl = extensionControl;
                adsorption.selectControlXpxsId = 1;
                adsorption.intersectsControl = VPTools.idToControlModel(service.getPModel().controlsList, editPort.getMainId());
                adsorption.intersectsControlXpxsId = editPort.getXpxsId();
                extensionControl.adsorption(adsorption, false);
                vpCanvasView.drawControl(extensionControl);
                break;
            // The line variant is joined to the main control by a new line from the port's point
            // to the extension's point 1.
            case VPProjectPortModel.ENUM_VPP_PORT_EXTENSION_HO:
                VPProjectControlModel extensionControlModel = portToExtensionControl(editPort);
                vpCanvasView.addControl(extensionControlModel);
                VPProjectConnectionLineModel connection = new VPProjectConnectionLineModel();
                VPProjectControlModel mainControl = VPTools.idToControlModel(service.getPModel().controlsList, editPort.getMainId());
                connection.oneControlModel = mainControl;
                connection.oneXpxsModel = mainControl.idToXpxsModel(editPort.getXpxsId());
                connection.twoControlModel = extensionControlModel;
                connection.twoXpxsModel = extensionControlModel.idToXpxsModel(1);
                vpCanvasView.addLineModel(connection);

                // Each listed parameter on the extension's connection points becomes its own port
                // model on the extension control, and the point is reset to the default connect
                // style.
                for (VPProjectXPXSModel xpxsModel : extensionControlModel.xpxssList) {
                    if (xpxsModel.getParametersList() != null && xpxsModel.getParametersList().size() > 0) {
                        for (String parameter : xpxsModel.getParametersList()) {
                            VPProjectPortModel portModel = VPProjectPortModel.initWithControlId(extensionControlModel.getCId(), xpxsModel.getXId());
                            portModel.setXpxsParameter(parameter);
                            xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_DEFAULT;
                            service.getPModel().addPortModel(portModel);
                        }
                    }
                }
                vpCanvasView.drawControl(extensionControlModel);
                break;
        }
        dataModel.setIsValidationConfig(getActivity(), false);
    }

    /**
     * Uses the edit list as scratch space: each affected control is reset, loaded and committed
     * through editSelectControl, so afterwards the list holds the last changed control.
     */
    private void changePortAndControl(VPProjectPortModel portModel) {
        List<VPProjectControlModel> changeControlsList = service.getPModel().portChangeInputAndOutputControls(portModel);
        for (VPProjectControlModel changeControl : changeControlsList) {
            editControlListView.resetReadAndPerformControl(changeControl);
            editControlListView.setControl(changeControl, service.getPModel(), false);
            editSelectControl(editControlListView.getEditControl());
        }
        dataModel.setIsValidationConfig(getActivity(), false);
    }

    private void saveProject() {
        showPromptLabel("保存中...");
        // The scroll offset is stored divided by density; a scrollX of 600 at density 2 is saved
        // as 300.
        service.getPModel().point = new PointF(mScrollView.getScrollX() / service.density, mScrollView.getScrollY() / service.density);
        if (service.saveDocumentProjectModel(service.getProjectFileName())) {
            // The thumbnail is refreshed only after the project file is written successfully.
            service.saveThumbnail(service.getProjectFileName(), vpCanvasView.createThumbnail());
            showPromptLabel("保存成功");
        } else {
            GlobalMsgView.showMsg(getActivity(), "保存失败！");
        }
        // Posts message 0 after 1.5 s so uiHandler fades the prompt out on the handler thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1500L);
    }

    /**
     * Builds an extension control from the second entry of the "main" list in the config JSON. The
     * entry is copied into a new map before "config" is overwritten, so the change lands on the
     * copy.
     */
    private VPProjectControlModel portToExtensionControl(VPProjectPortModel portModel) {
        Map<String, Object> addControlJsonMap = GlobalTools.getJsonDic(getActivity(), "noc-add-control-config");
        Map<String, Object> extensionJsonMap = new HashMap<>();
        extensionJsonMap.putAll(((List<HashMap<String, Object>>) addControlJsonMap.get("main")).get(1));
        extensionJsonMap.put("config", portModel.sensorStyleStr);
        VPProjectControlModel extensionControl = VPProjectControlModel.parsingJson(extensionJsonMap, service.getConfigMap(), service.getStyleMap(), service.getPModel());
        // Pre-increments the project's id counter, so with controlIdIndex 7 the new control gets
        // id 8.
        extensionControl.setControlId(++service.getPModel().controlIdIndex);
        return extensionControl;
    }

    /**
     * Each port that belongs to the extension is dropped and its dependent controls are updated
     * before the control leaves the canvas.
     */
    private void removeExtensionControl(VPProjectControlModel extensionControl) {
        List<VPProjectPortModel> portsList =service.getPModel().idToPorts(extensionControl.getCId());
        for (VPProjectPortModel portModel : portsList) {
            service.getPModel().removePortModel(portModel);
            changePortAndControl(portModel);
        }
        vpCanvasView.removeControl(extensionControl);
    }

    /**
     * The extension is looked up by main id and point. Failing that, it is found at the far end of
     * a line leaving that point; if neither is found, nothing is removed.
     */
    private void removeExtensionControlWithPortModel(VPProjectPortModel portModel) {
        VPProjectControlModel extensionControl = service.getPModel().mainIdToControl(portModel.getMainId(), portModel.getXpxsId());
        if (extensionControl == null) {
            VPProjectLineModel line = service.getPModel().controlOneIdToLine(portModel.getMainId(), portModel.getXpxsId());
            if (line != null) {
                extensionControl = VPTools.idToControlModel(service.getPModel().controlsList, line.getTwoId());
            }
        }
        if (extensionControl != null) {
            removeExtensionControl(extensionControl);
        }
    }

    private void setScrollViewToFrameCenter(RectF frame) {
        int viewWidth = mScrollView.getWidth();
        int viewHeight = mScrollView.getHeight();
        // Example: a frame at (1000, 800) sized 200x100 in a 1080x1600 view scrolls to (1000 + 100
        // - 540, 800 + 50 - 800) = (560, 50).
        int centerX = (int)(frame.left + frame.width() * 0.5F - viewWidth * 0.5F);
        int centerY = (int)(frame.top + frame.height() * 0.5F - viewHeight * 0.5F);
        mScrollView.scrollTo(centerX, centerY);
    }

    /**
     * Receives messages from the timer threads so view changes happen on the handler's thread: 0
     * hides the prompt, 1 toggles the lamp, 2 reports a configuration timeout and 3 a send
     * timeout.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == getActivity()) return;      // 页面已离开：超时不再提示
            switch (msg.what) {
                case 0:
                    showPromptLabel(null);
                    break;
                case 1:
                    int imageId;
                    // Shows the image for the current flag and then flips it, so a timer started
                    // with the flag false shows dim, bright, dim and so on.
                    if (isLampImageBright) {
                        imageId = R.mipmap.lamp_bright_1;
                    } else {
                        imageId = R.mipmap.lamp_destroy_0;
                    }
                    stateLampImageView.setImageResource(imageId);
                    isLampImageBright = !isLampImageBright;
                    break;
                case 2:
                    // A configuration timeout also stops the lamp; the send timeout only hides the
                    // dialog.
                    GlobalMsgView.showMsg(getActivity(), "配置失败！");
                    stopStateLampFlashingTimer();
                    progressDialog.hide();
                    break;
                case 3:
                    GlobalMsgView.showMsg(getActivity(), "发送失败！");
                    progressDialog.hide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both actions update views directly, so they rely on being delivered while the views exist;
     * the receiver is unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "vpRefreshNav":
                    refreshNav();
                    break;
                case "vpHideProgressDialog":
                    progressDialog.hide();
                    break;
            }
        }
    };

    /**
     * Any running timer is cancelled and replaced. The first tick runs immediately and shows the
     * dim image because the flag starts false, then one tick follows every 300 ms.
     */
    private void startStateLampFlashingTimer() {
        if (stateLampFlashingTimer != null) {
            stopStateLampFlashingTimer();
        }
        isLampImageBright = false;
        stateLampFlashingTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        };
        stateLampFlashingTimer.schedule(timerTask, 0L, 300L);
    }

    private void stopStateLampFlashingTimer() {
        // The field keeps the cancelled timer; the next start creates a new one rather than
        // reusing it.
        if (stateLampFlashingTimer != null) {
            stateLampFlashingTimer.cancel();
        }
    }

    /**
     * Opening grows the button to 1.15 in 50 ms and turns it 225 degrees over 400 ms; closing
     * reverses both over 300 ms. setFillAfter keeps the final scale and angle after the animation
     * ends.
     */
    private void openMenuButtonAnim(boolean isOpen) {
        float rotateForm = 0.0F;
        float rotateTo = 0.0F;
        float scaleForm;
        float scaleTo;
        long rotateZDuration;
        if (isOpen) {
            scaleForm = 1.0F;
            scaleTo = 1.15F;
            rotateTo = 225.0F;
            rotateZDuration = 400L;
        } else {
            scaleForm = 1.15F;
            scaleTo = 1.0F;
            rotateForm = 225.0F;
            rotateZDuration = 300L;
        }
        Animation scale = new ScaleAnimation(scaleForm, scaleTo, scaleForm, scaleTo, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(50L);
        Animation rotate = new RotateAnimation(rotateForm, rotateTo, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(rotateZDuration);
        AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(scale);
        anim.addAnimation(rotate);
        anim.setFillAfter(true);
        Button menuButton = buttonsArray[0];
        menuButton.clearAnimation();
        menuButton.startAnimation(anim);
    }

    /**
     * An 80 ms pop without fill-after, so the view snaps back to normal size when it ends.
     */
    private void touchButtonAnim(View view) {
        Animation scale = new ScaleAnimation(1.0F, 1.15F, 1.0F, 1.15F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(80L);
        view.clearAnimation();
        view.startAnimation(scale);
    }

    /**
     * Changes visibility at once with no animation; while visible, the shadow's empty click
     * listener swallows taps.
     */
    private void openShadowViewAnim(boolean isOpen) {
        if (isOpen) {
            shandowView.setVisibility(View.VISIBLE);
        } else {
            shandowView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opening keeps the real translation at 0 and animates from the stored offset, so each button
     * flies out of the menu button; its label fades in after 150 ms.
     */
    private void openMenuVerticalButtonsAnim(boolean isOpen) {
        float alphaForm = 0.0F;
        float alphaTo = 0.0F;
        long alphaDuration = 100L;
        long alphaDelay = 0L;
        long translateDuration = 300L;
        long translateDelay = 0L;
        long labelDuration = 100L;
        long labelDelay = 0L;
        if (isOpen) {
            alphaTo = 1.0F;
            translateDuration = 200L;
            translateDelay = 50L;
            labelDelay = 150L;
        } else {
            alphaForm = 1.0F;
            alphaDelay = 200L;
        }
        for (int i = 0; i < 4; ++i) {
            Animation alpah = new AlphaAnimation(alphaForm, alphaTo);
            alpah.setDuration(alphaDuration);
            alpah.setStartOffset(alphaDelay);
            Point offsetPoint = buttonsOffsetArray[i];
            int formY;
            int translationY = 0;
            if (isOpen) {
                // Closing sets the real translation to the offset and animates from its negative.
                // Example offset 140: the button is drawn at +140 - 140 = 0 at the start and ends
                // at 140, back over the menu button.
                formY = offsetPoint.y;
            } else {
                formY = -offsetPoint.y;
                translationY = offsetPoint.y;
            }
            Animation translate = new TranslateAnimation(0.0F, 0.0F, formY, 0.0F);
            translate.setDuration(translateDuration);
            translate.setStartOffset(translateDelay);
            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(alpah);
            anim.addAnimation(translate);
            // Fill-after keeps alpha 0 once closed, so the buttons stay transparent even though
            // they are set VISIBLE here.
            anim.setFillAfter(true);
            Button button = buttonsArray[i + 1];
            button.setVisibility(View.VISIBLE);
            button.setTranslationY(translationY);
            button.clearAnimation();
            button.startAnimation(anim);
            Animation tvAlpah = new AlphaAnimation(alphaForm, alphaTo);
            tvAlpah.setDuration(labelDuration);
            tvAlpah.setStartOffset(labelDelay);
            tvAlpah.setFillAfter(true);
            TextView textView = textViewsArray[i];
            textView.clearAnimation();
            textView.startAnimation(tvAlpah);
        }
    }

    /**
     * Same scheme as the vertical group, but along x for buttons 5 and 6 and labels 4 and 5.
     */
    private void openMenuHorizontalButtonsAnim(boolean isOpen) {
        float alphaForm = 0.0F;
        float alphaTo = 0.0F;
        long alphaDuration = 100L;
        long alphaDelay = 0L;
        long translateDuration = 300L;
        long translateDelay = 0L;
        long labelDuration = 200L;
        long labelDelay = 0L;
        if (isOpen) {
            alphaTo = 1.0F;
            translateDuration = 250L;
            labelDuration = 200L;
        } else {
            alphaForm = 1.0F;
            alphaDelay = 300L;
            translateDelay = 100L;
            labelDuration = 100L;
        }
        for (int i = 0; i < 2; ++i) {
            Animation alpah = new AlphaAnimation(alphaForm, alphaTo);
            alpah.setDuration(alphaDuration);
            alpah.setStartOffset(alphaDelay);

            Point offsetPoint = buttonsOffsetArray[i + 4];
            int formX;
            int translationX = 0;
            if (isOpen) {
                formX = offsetPoint.x;
            } else {
                formX = -offsetPoint.x;
                translationX = offsetPoint.x;
            }
            Animation translate = new TranslateAnimation(formX, 0.0F, 0.0F, 0.0F);
            translate.setDuration(translateDuration);
            translate.setStartOffset(translateDelay);
            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(alpah);
            anim.addAnimation(translate);
            anim.setFillAfter(true);

            Button button = buttonsArray[i + 5];
            button.setVisibility(View.VISIBLE);
            button.setTranslationX(translationX);
            button.clearAnimation();
            button.startAnimation(anim);

            Animation tvAlpah = new AlphaAnimation(alphaForm, alphaTo);
            tvAlpah.setDuration(labelDuration);
            tvAlpah.setStartOffset(labelDelay);
            tvAlpah.setFillAfter(true);

            TextView textView = textViewsArray[i + 4];
            textView.clearAnimation();
            textView.startAnimation(tvAlpah);

            // Only when opening are the delays staggered: the second button starts 50 ms later and
            // its label 150 ms later; when closing, both share one set of delays.
            if (isOpen) {
                alphaDelay += 50;
                translateDelay += 50;
                labelDelay += 150;
            }
        }
    }

    /**
     * The icon follows the mode: help, help selected, or a full-screen icon chosen by
     * isFullScreen. The slide runs only when the open state changes.
     */
    private void openLeftTopButtonAnim(boolean isOpen) {
        Button leftTopButton = buttonsArray[7];
        int imageResId = 0;
        switch (menuButtonState) {
            case ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL:
                imageResId = R.mipmap.btn_vp_help;
                break;
            case ENUM_VP_MENU_BUTTON_HELP:
                imageResId = R.mipmap.btn_vp_help_select;
                break;
            default:
                if (isFullScreen) {
                    imageResId = R.mipmap.btn_vp_exit_full_screen;
                } else {
                    imageResId = R.mipmap.btn_vp_full_screen;
                }
                break;
        }
        leftTopButton.setBackgroundResource(imageResId);
        if (isOpenLeftButton != isOpen) {
            isOpenLeftButton = isOpen;
            int formX;
            int translationX = 0;
            // With the offset -150, closing sets the translation to -150 and animates from +150 to
            // 0, so the button starts in place and ends off-screen; opening reverses this.
            if (isOpen) {
                formX = leftTopButtonOffsetX;
            } else {
                formX = -leftTopButtonOffsetX;
                translationX = leftTopButtonOffsetX;
            }
            Animation translate = new TranslateAnimation(formX, 0.0F, 0.0F, 0.0F);
            translate.setDuration(300L);
            translate.setStartOffset(50L);
            leftTopButton.setTranslationX(translationX);
            leftTopButton.startAnimation(translate);
        }
    }

    /**
     * Picks the menu button's icon, scale and turn for the current mode: a 45 degree turn for the
     * open menu, 225 degrees while a panel is open, and the edit or delete icon while a control or
     * line is selected.
     */
    public void changeMenuButtonAnim() {
        int menuButtonImageResId = 0;
        float scaleForm = 0.0F;
        float scaleTo = 0.0F;
        long animDuration = 80L;
        float rotateForm = 0.0F;
        float rotateTo = 0.0F;
        long rotationZDuration = 0L;
        switch (menuButtonState) {
            case ENUM_VP_MENU_BUTTON_CLOSE:
                scaleForm = 1.15F;
                scaleTo = 1.0F;
                menuButtonImageResId = R.mipmap.btn_vp_menu;
                break;
            case ENUM_VP_MENU_BUTTON_OPEN_MENU:
                scaleForm = 1.0F;
                scaleTo = 1.15F;
                animDuration = 80L;
                rotateForm = 0.0F;
                rotateTo = 45.0F;
                rotationZDuration = 10L;
                menuButtonImageResId = R.mipmap.btn_vp_menu;
                break;
            case ENUM_VP_MENU_BUTTON_EDIT_CONTROL:
                scaleForm = 1.0F;
                scaleTo = 1.15F;
                animDuration = 80L;
                rotationZDuration = 10L;
                menuButtonImageResId = R.mipmap.btn_vp_menu_edit;
                break;
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_CONTROL:
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_PORT:
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_CASE:
            case ENUM_VP_MENU_BUTTON_OPEN_ADD_CONTROL:
                scaleForm = 1.0F;
                scaleTo = 1.15F;
                animDuration = 80L;
                rotateTo = 225.0F;
                rotationZDuration = 20L;
                menuButtonImageResId = R.mipmap.btn_vp_menu;
                break;
            case ENUM_VP_MENU_BUTTON_OPEN_EDIT_PROJECT:
            // These two modes leave every value at zero, so the icon resource is 0 and the scale
            // animation runs from 0 to 0.
            case ENUM_VP_MENU_BUTTON_CONNECTION:
                break;
            case ENUM_VP_MENU_BUTTON_DELETE_CONNECTION:
                scaleForm = 1.0F;
                scaleTo = 1.15F;
                animDuration = 80L;
                rotationZDuration = 10L;
                menuButtonImageResId = R.mipmap.btn_vp_menu_delete;
                break;
        }
        Animation scale = new ScaleAnimation(scaleForm, scaleTo, scaleForm, scaleTo, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(animDuration);
        Animation rotate = new RotateAnimation(rotateForm, rotateTo, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(rotationZDuration);
        AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(scale);
        anim.addAnimation(rotate);
        anim.setFillAfter(true);
        Button menuButton = buttonsArray[0];
        menuButton.setBackgroundResource(menuButtonImageResId);
        menuButton.clearAnimation();
        menuButton.startAnimation(anim);
    }

    private void openPopUpViewAnim(final boolean isOpen, final boolean isEdit) {
        popUpLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            // Removing before adding keeps the chosen list from being added twice and puts it on
            // top of whatever else is in the container.
            if (isEdit) {
                popUpLayout.removeView(editControlListView);
                popUpLayout.addView(editControlListView);
            } else {
                popUpLayout.removeView(addControlListView);
                popUpLayout.addView(addControlListView);
            }
        }
        float alphaForm = 0.0F;
        float alphaTo = 0.0F;
        long alphaDuration = 150L;
        float translateValue = 0.0F;
        if (isOpen) {
            alphaTo = 1.0F;
            alphaDuration = 200L;
            translateValue = 0.6F;
        } else {
            alphaForm = 1.0F;
        }
        Animation alpha = new AlphaAnimation(alphaForm, alphaTo);
        alpha.setDuration(alphaDuration);
        // RELATIVE_TO_SELF makes every value relative to the panel's own size, so when opening it
        // starts 0.6 of its height lower and slides up to rest. When closing, translateValue stays
        // 0, so the panel only fades.
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, translateValue, Animation.RELATIVE_TO_SELF, 0.0F);
        translate.setDuration(200L);
        AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(alpha);
        anim.addAnimation(translate);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On closing, both lists are detached once the fade ends, so the next opening
                // starts from an empty container.
                if (!isOpen) {
                    popUpLayout.removeView(editControlListView);
                    popUpLayout.removeView(addControlListView);
                }
                popUpLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popUpLayout.clearAnimation();
        popUpLayout.startAnimation(anim);
    }

    /**
     * A non-empty title fades in with that text; null or empty fades the current text out.
     * Fill-after keeps the final alpha.
     */
    private void showPromptLabel(String title) {
        float alphaForm = 0.0F;
        float alphaTo = 0.0F;
        if(title != null && title.length() > 0) {
            alphaTo = 1.0F;
            promptTextView.setText(title);
        } else {
            alphaForm = 1.0F;
        }

        Animation alpha = new AlphaAnimation(alphaForm, alphaTo);
        alpha.setDuration(200L);
        alpha.setFillAfter(true);
        promptTextView.clearAnimation();
        promptTextView.setAnimation(alpha);
    }

    private void fullScreenAnim() {
        // Toggles full screen: it is entered unless the nav bar is already GONE, in which case
        // full screen is left.
        isFullScreen = true;
        if(navBar.getVisibility() == View.GONE) {
            isFullScreen = false;
        }
        // Casts the host to MainActivity to show or hide its tab bar, so this fragment only works
        // inside that activity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.isHiddenTabBar(isFullScreen);

        if(isFullScreen) {
            navBar.setVisibility(View.GONE);
        } else {
            navBar.setVisibility(View.VISIBLE);
        }
        float leftTopButtonY = navBarHeight;
        float buttonsY = tabBarHeight;
        // Entering full screen moves the top-left button up by the nav-bar height and every other
        // button and label down by the tab-bar height; leaving reverses both shifts.
        if(isFullScreen) {
            leftTopButtonY = -navBarHeight;
        } else {
            buttonsY = -tabBarHeight;
        }

        Button leftTopButton = buttonsArray[buttonsArray.length - 1];
        int lY = (int)(leftTopButton.getTop() + leftTopButtonY);
        WidgetController.setLayout(leftTopButton, leftTopButton.getLeft(), lY);

        for(int i = 0; i < buttonsArray.length - 1; i++) {
            Button button = buttonsArray[i];
            int bY = (int)(button.getTop() + buttonsY);
            WidgetController.setLayout(button, button.getLeft(), bY);
        }

        for(int i = 0; i < textViewsArray.length; i++) {
            TextView textView = textViewsArray[i];
            int tY = (int)(textView.getTop() + buttonsY);
            WidgetController.setLayout(textView, textView.getLeft(), tY);
        }
    }

    /**
     * Opens the help page with isControl set and the control's type converted to a string by
     * VPTools.
     */
    public void pushHelpIntroPage(VPProjectControlModel model) {
        Intent intent = new Intent(getActivity(), HelpIntroPageActivity.class);
        intent.putExtra("isControl", true);
        String typeStr = VPTools.controlTypeToTypeStr(model.controlTypeStyle);
        intent.putExtra("controlType", typeStr);
        startActivity(intent);
    }

}
