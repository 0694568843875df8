/*
 * Editing canvas for a visual programming project: a grid layer, a layer of control views, and
 * connection line views, all drawn from the models in projectModel. The user can tap to select a
 * control, a group of adsorbed controls or a line, and then drag it. Touches come from a listener
 * that setProjectModel installs on the parent OmnidirectionalScrollView. The listener feeds a
 * GestureDetector, whose tap, scroll and fling callbacks drive a selection state held in
 * selectStyle. While a drag sits near a viewport edge, a Timer posts messages to a main-thread
 * Handler that scrolls the parent and moves the selection along with it. When the selection
 * closes, view positions are written back into the models, adsorption is applied and the affected
 * lines are recomputed and redrawn.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.View.Canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.OmnidirectionalScrollView;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectAdsorptionModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectConnectionLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPService;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VPCanvasLayout extends FrameLayout {

    /**
     * Values of selectStyle. Each pair differs only in whether the selected control or group has
     * connection lines; the LINES variants make slidingLinesView carry those lines during a drag
     * while the real line views are hidden.
     */
    private static final short VPCV_SELECT_NO                     = 0; //未选中
    private static final short VPCV_SELECT_CONTROL                = 1; //选中单个控件
    private static final short VPCV_SELECT_CONTROL_LINES          = 2; //选中控件及控件线条
    private static final short VPCV_SELECT_CONTROLS_GROUP         = 3; //选中群组控件
    private static final short VPCV_SELECT_CONTROLS_GROUP_LINES   = 4; //选中群组控件及控件线条
    private static final short VPCV_SELECT_CONTROL_CONFIG         = 5; //配置中控件
    private static final short VPCV_SELECT_CONTROL_CONFIG_LINES   = 6; //配置中控件及控件线条
    private static final short VPCV_SELECT_CONTROL_SWITCH         = 7; //开关扩展控件
    private static final short VPCV_SELECT_CONTROL_SWITCH_LINES   = 8; //开关扩展控件及控件线条

    /**
     * SELECT_LINE and CONNECTION_LINE continue the selectStyle numbering, while the MOVE_CANVAS
     * values restart at 0 and belong to the separate moveCanvasStyle field, so the two sets
     * overlap and must not be compared with each other.
     */
    private static final short VPCV_SELECT_LINE                   = 9; //选中线条
    private static final short VPCV_CONNECTION_LINE               = 10; //连接线条
    private static final short VPCV_MOVE_CANVAS_STOP              = 0; //画布停止滚动中
    private static final short VPCV_MOVE_CANVAS_TOP               = 1; //画布顶部滚动中
    private static final short VPCV_MOVE_CANVAS_RIGHT             = 2; //画布右边滚动中
    private static final short VPCV_MOVE_CANVAS_BOTTOM            = 3; //画布底部滚动中
    private static final short VPCV_MOVE_CANVAS_LEFT              = 4; //画布左边滚动中

    /**
     * Width of the band along each viewport edge that starts auto-scroll, and the pixels scrolled
     * per timer tick. Both are read from VPService when the class is initialised. Example: at
     * density 2 the band is 80 px and each tick moves 12 px, roughly 750 px per second at the 16
     * ms delay.
     */
    static final int kMoveCanvasEdgeOffset              = (int)(40*VPService.sharedInstance().density);
    static final int kOffset                            = (int)(6*VPService.sharedInstance().density);
    // === 业务参数 ===
    private OmnidirectionalScrollView superView;
    /**
     * Child order from initView sets the z-order: grid at the bottom, then controlsLayout with
     * unselected controls, then the sliding lines and group views. Line views, selected controls
     * and the shadow are added straight to this layout later, so they end up above controlsLayout.
     */
    private View gridView;                          //网格线层
    private FrameLayout controlsLayout;             //控件层
    /**
     * Not added in initView; shadowAnim attaches it when something is selected and detaches it
     * when the selection closes.
     */
    private View shadowView;                        //阴影层

    /**
     * Shared state for selection and snapping: selectControl, selectControlsList,
     * intersectsControl and isAdsorption are read and written by the select, drag, adsorption and
     * draw paths alike.
     */
    private VPProjectAdsorptionModel adsorptionModel;
    /**
     * Collects the two ends of a line the user is building in VPCV_CONNECTION_LINE mode.
     */
    private VPProjectConnectionLineModel connectionLineModel;

    //单控件选中参数
    private View selectControlView;                  //当前选中控件视图
    //多控件选中参数
    private VPProjectControlsGroupView controlsGroupView;//多控件视图结构
    /**
     * Canvas top-left of controlsGroupView when the group was selected. On close, the view's
     * distance from this point is added to every member's frame.
     */
    private PointF controlsGroupViewOrigin;         //多控件位置参照

    //选中线条参数
    private VPProjectLineModel selectLineModel;      //线条选中参数

    //画布位置参数
    private float canvasWidth = 1024;
    /**
     * Model units, left at 1024 until setProjectModel copies the model's size.
     */
    private float canvasHeight = 1024;
    //按屏幕密度换算后的画布尺寸
    private float width;
    /**
     * canvasWidth and canvasHeight times density; they frame the layers and bound auto-scroll.
     * Example: a 1024 × 768 model at density 3 gives 3072 × 2304 px, so the right scroll limit is
     * 3072 minus the viewport width.
     */
    private float height;

    //触屏快速滑动状态
    private boolean isScroll = false;
    //选中方式
    private int selectStyle;
    //选中控件偏移位置
    private PointF controlOriginOffset = new PointF();

    //操作画布的滚动边缘
    private int moveCanvasStyle;
    /**
     * Runs moveCanvasDisplay on its own background thread. A new Timer is made on each start,
     * since a cancelled Timer cannot schedule again.
     */
    private Timer moveCanvasDisplayLink;
    /**
     * Finger position in canvas coordinates, moved by kOffset on each auto-scroll tick so the
     * dragged view keeps its place relative to the viewport.
     */
    private Point panPoint;

    //线条管理
    private VPProjectSlidingLinesView slidingLinesView;

    // === Data Model ===
    private VPProjectModel projectModel;

    // === 事件管理 ===
    private GestureDetector mGD;

    /**
     * Host callbacks. Hosts must accept a null control: after a tap, drag or fling closes a
     * selection, canvasViewTouchControl receives adsorptionModel.selectControl, which the close
     * has already cleared.
     */
    public interface VPCanvasLayoutDelegate {
        public void closeConnectionLine();
        public void canvasViewTouchControl(VPProjectControlModel controlModel);
        /**
         * Called only while a config or switch control is selected and the tapped connection point
         * reports getIsCanConfig; the selection stays open.
         */
        public void canvasViewTouchControl(VPProjectControlModel controlModel, VPProjectXPXSModel xpxsModel);
        /**
         * Called after a tap selects a line, with the newly selected model.
         */
        public void canvasViewTouchLine(VPProjectLineModel lineModel);
    }
    /**
     * May be null; every call site checks it first.
     */
    public VPCanvasLayoutDelegate delegate;

    /**
     * The model here only sizes this layout, in unscaled units; it is not stored. setProjectModel
     * must still run before any path that reads projectModel or superView.
     */
    public VPCanvasLayout(Context context, VPProjectModel model) {
        super(context);
        setViewFrame(this, new RectF(0,0, model.width, model.height));
        initView(context);
        // Draws at the default 1024 size, because canvasWidth and canvasHeight change only in
        // setProjectModel.
        drawGridLayer();
    }

    /**
     * Creates the layers in z-order. The gesture detector is fed by the listener on the parent
     * scroll view, not by this view's own touch handling.
     */
    private void initView(Context context) {
        gridView = new View(context);
        gridView.setBackgroundColor(Color.parseColor("#F2FAFF"));
        addView(gridView);

        controlsLayout = new FrameLayout(context);
        addView(controlsLayout);

        // 阴影层
        shadowView =new View(context);
        // Semi-transparent colour; the view stays detached until shadowAnim(true).
        shadowView.setBackgroundColor(Color.parseColor("#B2ADC6D7"));

        mGD = new GestureDetector(context,new mGestureListener());
        adsorptionModel = new VPProjectAdsorptionModel();
        connectionLineModel = new VPProjectConnectionLineModel();
        slidingLinesView = new VPProjectSlidingLinesView(context);
        // Both helper views start hidden and are shown only while a selection with lines or a
        // group selection is open.
        slidingLinesView.setVisibility(INVISIBLE);
        addView(slidingLinesView);
        //多控件层
        controlsGroupView = new VPProjectControlsGroupView(context);
        controlsGroupView.setVisibility(INVISIBLE);
        addView(controlsGroupView);
    }

    /**
     * The first call reads the parent, which must already be an OmnidirectionalScrollView or the
     * cast fails. It installs the touch listener just once. A null model keeps the previous canvas
     * size, resizes the layers to it and draws no controls or lines.
     */
    public void setProjectModel(VPProjectModel model) {
        if (superView == null) {
            this.superView = (OmnidirectionalScrollView)this.getParent();
            this.superView.setOnTouchListener(new onTouchListener());
        }
        this.projectModel = model;
        float scale;
        if (model != null) {
            // VPDrawTools receives the model before any of the draw calls below run.
            VPDrawTools.sharedInstance().setProjectModel(model);
            canvasWidth = model.width;
            canvasHeight = model.height;
        }
        // Example: a 1024 × 1024 model at density 2.5 gives 2560 × 2560 px layers.
        scale = VPService.sharedInstance().density;
        width = canvasWidth * scale;
        height = canvasHeight * scale;
        RectF frame = new RectF(0,0, width, height);
        setViewFrame(gridView, frame);
        drawGridLayer();
        setViewFrame(shadowView, frame);
        setViewFrame(controlsLayout, frame);
        // Controls are drawn before lines. drawConnectLine adds line views to this layout after
        // controlsLayout, so lines show above unselected controls.
        if (model != null) {
            drawAllControls();
            drawAllConnects();
        }
    }

    // 关闭选择
    public void closeSelect(boolean isCalculate) {
        // Dispatches to the close branch for the current style; VPCV_SELECT_NO does nothing.
        // isCalculate matters only for single controls: when true, the control keeps its model
        // frame instead of taking the view's current bounds.
        switch (selectStyle) {
            case VPCV_SELECT_CONTROL:
            case VPCV_SELECT_CONTROL_LINES:
            case VPCV_SELECT_CONTROL_CONFIG:
            case VPCV_SELECT_CONTROL_CONFIG_LINES:
            case VPCV_SELECT_CONTROL_SWITCH:
            case VPCV_SELECT_CONTROL_SWITCH_LINES:
            case VPCV_CONNECTION_LINE:
                selectControl(null, isCalculate);
                break;

            case VPCV_SELECT_CONTROLS_GROUP:
            case VPCV_SELECT_CONTROLS_GROUP_LINES:
                selectControlsGroup(null, null);
                break;

            case VPCV_SELECT_LINE:
                selectLine(null);
                break;

            default : {
                break;
            }
        }
    }

    // 断开与另一个控件的关联
    public void disconnectControl(VPProjectControlModel controlModel) {
        // Breaks the adsorption links between controlModel and each control in its adsorption
        // group. Control groups and lines are then redrawn around each partner.
        List<VPProjectControlModel> list = this.projectModel.controlToAdsorptionGroup(controlModel);
        if (list != null && list.size() > 0) {
            int mainId = controlModel.getMainId();
            for (VPProjectControlModel model : list) {
                // The partner is controlModel's main, so the partner drops the connection point at
                // controlModel's main xpxs id and controlModel clears its own with 0. In the else
                // branch the roles are swapped, because the partner was attached to controlModel.
                if (model.getCId() == mainId) {
                    model.removeAdsorption(controlModel.getMainXpxsId());
                    controlModel.removeAdsorption(0);
                } else {
                    controlModel.removeAdsorption(model.getMainXpxsId());
                    model.removeAdsorption(0);
                }
                refreshControlAndAffiConnectLine(model);
                //判断控件是否为操作控件
                if (controlModel.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS
                && (model.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ || model.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE)) {
                    // When a relations control is detached from a read or value control, each
                    // operator control in that partner's group is passed to the partner's
                    // mainControlsSwap.
                    List<VPProjectControlModel> modelList = this.projectModel.controlToGroup(model);
                    if (modelList.size() > 0) {
                        for (VPProjectControlModel operatorControl : modelList) {
                            if (operatorControl.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR) {
                                model.mainControlsSwap(operatorControl);
                            }
                        }
                    }
                }
                drawControl(model);
            }
        }
        // Runs even when the group list is empty, so the selected control always ends up marked as
        // ungrouped and redrawn.
        adsorptionModel.disconnectSelectControlXpxsStyle();
        controlModel.controlGroupStyle = VPProjectControlModel.ENUM_VPP_CONTROL_GROUP_NO;
        drawControl(controlModel);
    }

    // 新增控件到画布
    public void addControl(VPProjectControlModel controlMode) {
        // Centres the new control's frame in the visible part of the canvas. Example: scroll (500,
        // 300), viewport 1000 × 800 and frame 200 × 100 give left 900, top 650. Only the model is
        // appended; no view exists until drawControl is called for it.
        PointF scrollPoint = new PointF(this.superView.getScrollX(), this.superView.getScrollY());
        float width = superView.getWidth();
        float height = superView.getHeight();

        RectF viewFrame = controlMode.viewFrame;
        viewFrame.offsetTo(scrollPoint.x + (width - viewFrame.width()) *0.5f,
                                                scrollPoint.y + (height - viewFrame.height()) * 0.5f);
        controlMode.viewFrame = viewFrame;
        this.projectModel.controlsList.add(controlMode);
    }

    // 从画布移除控件
    public void removeControl(VPProjectControlModel controlModel) {
        // Adsorption is undone first, while the model is still in controlsList, so the partners
        // can be found and redrawn. Only then are the model, its view and its lines removed.
        if (controlModel != null) {
            disconnectControl(controlModel);
            //判断长按弹窗是否为配置控件弹窗
            if (this.adsorptionModel.selectControl != null && this.adsorptionModel.selectControl.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN) {
                // When the selected control is of main type, its selection stays open and switches
                // to config style; slidingLinesView is hidden only if the removed control had
                // lines. Otherwise the selection is closed and reads the view's bounds.
                this.selectStyle = VPCV_SELECT_CONTROL_CONFIG;
                if (controlModel.linesList!=null && controlModel.linesList.size()>0) {
                    this.slidingLinesView.setVisibility(INVISIBLE);
                }
            } else {
                closeSelect(false);
            }

            this.projectModel.controlsList.remove(controlModel);
            // Looks only inside controlsLayout, where unselected controls live.
            View view = controlsLayout.findViewWithTag(VPProjectControlModel.ControlViewTag(controlModel.getCId()));
            controlsLayout.removeView(view);
            removeAllLine(controlModel);
        }
    }

    // 移除关联的线条
    public void removeAllLine(VPProjectControlModel controlModel) {
        // Iterates a copy because removeLine, through disconnectControlLine, removes ids from
        // controlModel.linesList. Passing 0 as cId disconnects both ends of each line.
        if (controlModel.linesList != null
        && controlModel.linesList.size() > 0) {
            List<Integer> linesList = new ArrayList<>(controlModel.linesList);
            for (Integer lineIdNumber : linesList) {
                VPProjectLineModel lineModel = this.projectModel.idToLineModel(lineIdNumber);
                removeLine(lineModel, 0);
            }
        }
    }

    // 移除线条
    public void removeLine(VPProjectLineModel lineModel, int cId) {
        if (lineModel != null) {
            // A positive cId marks the control being handled by the caller, so only the opposite
            // end is updated. Example: a line joining 5 and 8 with cId 5 updates only control 8 at
            // xpxsTwo. With cId 0 both ends are updated.
            if (cId > 0) {
                if (lineModel.getOneId() == cId) {
                    disconnectControlLine(lineModel.getLId(), lineModel.getTwoId(), lineModel.getXpxsTwo());
                } else {
                    disconnectControlLine(lineModel.getLId(), lineModel.getOneId(), lineModel.getXpxsOne());
                }
            } else {
                disconnectControlLine(lineModel.getLId(), lineModel.getOneId(), lineModel.getXpxsOne());
                disconnectControlLine(lineModel.getLId(), lineModel.getTwoId(), lineModel.getXpxsTwo());
            }

            this.projectModel.linesList.remove(lineModel);
            // Line views are direct children of this layout and use the same ControlViewTag scheme
            // as controls.
            View view = findViewWithTag(VPProjectControlModel.ControlViewTag(lineModel.getLId()));
            removeView(view);
        }
    }

    /// 选中的线条
    public void removeSelectLine() {
        // The line is taken before closeSelect, because closing clears selectLineModel.
        VPProjectLineModel lineModel = this.selectLineModel;
        closeSelect(false);
        removeLine(lineModel, 0);
    }

    // 开启/关闭连接线条视图
    public void openConnectionLine(boolean isOpen) {
        // Only overwrites selectStyle and does not close an open selection. Only controls
        // reporting getIsConnectionLine are redrawn, so they pick up the new isConnectionLine flag
        // in drawControl.
        if (isOpen) {
            this.selectStyle = VPCV_CONNECTION_LINE;
        } else {
            this.selectStyle = VPCV_SELECT_NO;
        }
        for (VPProjectControlModel controlModel : this.projectModel.controlsList) {
            if (controlModel.getIsConnectionLine()) {
                drawControl(controlModel);
            }
        }
    }

    // 刷新选中控件
    public VPProjectControlModel refreshSelectControl() {
        // drawControl ignores null, so this returns null harmlessly when nothing is selected.
        drawControl(this.adsorptionModel.selectControl);
        return this.adsorptionModel.selectControl;
    }

    // 添加线条辅助模型
    public void addLineModel(VPProjectConnectionLineModel cLineModel) {
        // The id counter is advanced before newLine runs, so it moves on even when no line is
        // created.
        VPProjectLineModel lineModel = VPProjectLineModel.newLine(cLineModel, this.projectModel.controlsList,++this.projectModel.controlIdIndex);
        if (lineModel != null) {
            this.projectModel.linesList.add(lineModel);
            drawConnectLine(lineModel);
        }
    }

    public Bitmap createThumbnail() {
        // Renders the whole layout in its current state, including any shadow or selection, into a
        // bitmap sized by kAdapter. The result is scaled to a square of kAdapter(50).
        Bitmap mBitmap = Bitmap.createBitmap(GlobalValue.kAdapter(this.projectModel.width),
                                                GlobalValue.kAdapter(this.projectModel.height),
                                                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        this.draw(mCanvas);
        int targetSize = GlobalValue.kAdapter(50.0f);
        return VPTools.zoomImage(mBitmap, targetSize, targetSize);
    }

    /**
     * Draws with no error highlight.
     */
    public void drawControl(VPProjectControlModel controlModel) {
        drawControl(controlModel,false, 0);
    }
    // 绘制控件
    public void drawControl(VPProjectControlModel controlModel, boolean isError, int errorXpxsId) {
        // Each call decides where the control's view lives, frames it from the model and renders a
        // fresh bitmap as its background.
        View view;
        if (controlModel == null) return;

        int viewTag = VPProjectControlModel.ControlViewTag(controlModel.getCId());
        //1.选中控件显示单独控件层
        if (this.adsorptionModel.intersectsControl != null || controlModel.isSelect) {
            view = controlsLayout.findViewWithTag(viewTag);
            if (view != null) {
                controlsLayout.removeView(view);
                addView(view);
            } else {
                view = findViewWithTag(viewTag);
            }
        } else {
            // Unselected control: it stays in controlsLayout, moves to its front, and a new tagged
            // view is created on the first draw.
            view = controlsLayout.findViewWithTag(viewTag);
            if (view != null) {
                controlsLayout.bringChildToFront(view);
            } else {
                view = findViewWithTag(viewTag);
                if (view == null) {
                    view = new View(getContext());
                    view.setTag(viewTag);
                } else {
                    removeView(view);
                }
                controlsLayout.addView(view);
            }
        }
        setViewFrame(view, controlModel.viewFrame);
        view.setBackgroundColor(Color.parseColor("#ffff00"));

        // The frame must be at least 1 px in each dimension, since Bitmap.createBitmap rejects
        // zero sizes.
        Bitmap bitmap = Bitmap.createBitmap((int)controlModel.viewFrame.width(),(int)controlModel.viewFrame.height(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        boolean isConnectionLine = this.selectStyle == VPCV_CONNECTION_LINE ? true : false;
        VPDrawTools.drawControl(canvas, controlModel, null,this.adsorptionModel, isConnectionLine, isError, errorXpxsId);
        // View.setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            view.setBackground(new BitmapDrawable(null, bitmap));
        }
    }

    // 绘制网格层
    private void drawGridLayer() {
        // The bitmap uses the unscaled canvas size, and VPDrawTools paints the grid into it.
        Bitmap bitmap = Bitmap.createBitmap((int)canvasWidth, (int)canvasHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        VPDrawTools.drawGridLayer(canvas, this.canvasWidth, this.canvasHeight);
        if (Build.VERSION.SDK_INT < 16) {
            gridView.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            gridView.setBackground(new BitmapDrawable(null, bitmap));
        }
    }
    // 绘制所有控件
    private void drawAllControls() {
        for (VPProjectControlModel cModel : projectModel.controlsList) {
            drawControl(cModel);
        }
    }
    // 绘制所有线条
    private void drawAllConnects() {
        // A null or empty line list draws nothing.
        if (this.projectModel.linesList!=null && this.projectModel.linesList.size()>0) {
            for (VPProjectLineModel model : this.projectModel.linesList) {
                drawConnectLine(model);
            }
        }
    }

    // 绘制线条
    public void drawConnectLine(VPProjectLineModel model) {
        // Draws with no error highlight.
        drawConnectLine(model,false);
    }
    public void drawConnectLine(VPProjectLineModel model, boolean isError) {
        if (model != null) {
            int viewTag = VPProjectControlModel.ControlViewTag(model.getLId());
            View view;
            // While any line is selected, or this line is selected, an existing view is removed
            // and re-added so it is last in child order. Otherwise it is brought to front, or
            // created the first time.
            if (this.selectLineModel!=null || model.isSelect) {
                view = findViewWithTag(viewTag);
                if (view != null) {
                    removeView(view);
                    addView(view);
                }
            }else {
                view = findViewWithTag(viewTag);
                if (view != null) {
                    bringChildToFront(view);
                }else {
                    view = new View(getContext());
                    view.setTag(viewTag);
                    addView(view);
                }
            }
            setViewFrame(view, model.frame);
            // Frames the view from model.frame; VPDrawTools paints the path into a bitmap of that
            // size.
            Bitmap bitmap = Bitmap.createBitmap((int)model.frame.width(),(int)model.frame.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            VPDrawTools.drawConnectPath(canvas, model, isError);
            if (Build.VERSION.SDK_INT < 16) {
                view.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
            } else {
                view.setBackground(new BitmapDrawable(null, bitmap));
            }
        }
    }

    /**
     * 快速滑动停止回调
     */
    private void onControlFling() {
        // Ends a drag, after a fling or an ACTION_UP the detector did not consume. isScroll is
        // reset so the next scroll counts as a fresh start, auto-scroll stops, and single, switch
        // or group selections are closed so their positions are written back.
        this.isScroll = false;
        if (this.selectStyle != VPCV_SELECT_NO) {
            boolean isBackDelegate = false;
            this.moveCanvasStyle = VPCV_MOVE_CANVAS_STOP;
            stopMoveCanvasTimer();
            // Config and line selections have no case here, so they stay selected after the finger
            // lifts.
            switch (this.selectStyle) {
                case VPCanvasLayout.VPCV_SELECT_CONTROL:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_LINES:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES: {
                    selectControl(null,false);
                    isBackDelegate = true;
                    break;
                }
                case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP:
                case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES: {
                    selectControlsGroup(null,null);
                    isBackDelegate = true;
                    break;
                }
            }
            // selectControl has just been cleared by the close, so the host receives null.
            if (isBackDelegate && this.delegate != null) {
                this.delegate.canvasViewTouchControl(this.adsorptionModel.selectControl);
            }
        }
    }

    /**
     * 设置视图Frame
     */
    private void setViewFrame(View view, RectF frame) {
        // Builds FrameLayout params from the rect truncated to int. Margins are applied only when
        // left + top > 0: (30, -10) sums to 20 and keeps both margins, while (-30, 10) sums to -20
        // and places the view at (0, 0). The new position takes effect at the next layout pass.
        int x = (int)frame.left;
        int y = (int)frame.top;
        int width = (int)frame.width();
        int height = (int)frame.height();
        LayoutParams params = new LayoutParams(width, height);
        if (x + y > 0) {
            params.setMargins(x, y, 0, 0);
        }
        view.setLayoutParams(params);
    }

    /**
     * 选中类型分类
     */
    private void selectNo(VPProjectControlModel model) {
        // Chooses the selection style for a tap on a control while nothing is selected. Main and
        // extension controls open as config selections with adsorption off. Other controls are
        // checked for a group first.
        boolean adsorption = false;

        switch (model.controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION: {
                if (model.linesList != null && model.linesList.size() > 0)  {
                    selectStyle = VPCV_SELECT_CONTROL_CONFIG_LINES;
                } else {
                    selectStyle = VPCV_SELECT_CONTROL_CONFIG;
                }
                selectControl(model,false);
                adsorptionModel.isAdsorption = false;
                return;
            }
            // The switch style set here can still be replaced below if the control belongs to a
            // group.
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH: {
                if (model.linesList != null && model.linesList.size() > 0)  {
                    selectStyle = VPCV_SELECT_CONTROL_SWITCH_LINES;
                } else {
                    selectStyle = VPCV_SELECT_CONTROL_SWITCH;
                }
                break;
            }
        }

        // A non-empty group selects the whole group. The tapped control becomes the anchor in
        // adsorptionModel.selectControl before selectControlsGroup runs, and the style depends on
        // whether controlsToLines returns a map.
        List<VPProjectControlModel> list = this.projectModel.controlToGroup(model);
        if (list != null && list.size() > 0) {
            this.adsorptionModel.selectControl = model;
            Map map = this.projectModel.controlsToLines(list);
            if (map != null) {
                this.selectStyle = VPCV_SELECT_CONTROLS_GROUP_LINES;
            } else {
                this.selectStyle = VPCV_SELECT_CONTROLS_GROUP;
            }
            selectControlsGroup(list, map);
        } else {
            // Config controls keep the style already chosen above; others pick single style with
            // or without lines.
            if (!model.getIsConfigControl()) {
                if (model.linesList != null && model.linesList.size()>0) {
                    selectStyle = VPCV_SELECT_CONTROL_LINES;
                } else {
                    selectStyle = VPCV_SELECT_CONTROL;
                }
            }
            selectControl(model,false);
        }
        // Only controls with getMainId() <= 0 can snap while dragged, since the local adsorption
        // flag is always false. Example: mainId 0 enables adsorption, mainId 7 disables it.
        adsorptionModel.isAdsorption = model.getMainId() <= 0 ? true : adsorption;
    }

    /**
     * 选中控件
     */
    private void selectControl(final VPProjectControlModel model, boolean isCalculate) {
        // The open path lifts the control above the shadow and, if it has lines, moves them to
        // slidingLinesView. The close path writes the view's bounds back into the model, restores
        // the lines, applies adsorption and returns the view to controlsLayout.
        if (model != null) {
            // The shadow goes on first, so the drawControl below, which re-adds the selected view,
            // places it above the shadow.
            shadowAnim(true);

            model.isSelect = true;
            drawControl(model);
            this.adsorptionModel.selectControl = model;
            // Run after selectControl is assigned; the result in adsorptionModel serves as snap
            // candidates during the drag.
            this.adsorptionModel.calculateIntersectsControlsArray(this.projectModel.controlsList, false);
            this.selectControlView = findViewWithTag(VPProjectControlModel.ControlViewTag(model.getCId()));

            if (this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROL_LINES
            || this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG_LINES
            || this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES) {
                this.slidingLinesView.setVisibility(VISIBLE);
                bringChildToFront(slidingLinesView);
                // Sliding copies of the control's lines are computed from the control's current
                // top-left. The real line views are then hidden, so only the copies follow the
                // drag.
                this.slidingLinesView.calculatePath(this.projectModel,
                        new PointF(this.selectControlView.getLeft(),this.selectControlView.getTop()),
                        this.projectModel.controlToLines(model),
                        this.superView.getWidth(),
                                this.superView.getHeight());

                for (VPProjectLineModel lModel : this.slidingLinesView.slidingLinesList) {
                    View view = findViewWithTag(VPProjectControlModel.ControlViewTag(lModel.getLId()));
                    if (view != null) {
                        view.setVisibility(INVISIBLE);
                    }
                }
            }
        } else {
            shadowAnim(false);

            // The close path assumes a selection is open: adsorptionModel.selectControl and
            // selectControlView must be set.
            VPProjectControlModel selectControl = this.adsorptionModel.selectControl;
            // Dragging moves only the view, so the model frame is taken from the view's bounds
            // unless the caller asked to keep it.
            if (!isCalculate) {
                selectControl.viewFrame = new RectF(this.selectControlView.getLeft(),
                        this.selectControlView.getTop(),
                        this.selectControlView.getRight(),
                        this.selectControlView.getBottom());
            }
            selectControl.isSelect = false;

            if (this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROL_LINES
                    || this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG_LINES
                    || this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES) {
                List<VPProjectControlModel> controlsList = this.projectModel.controlsList;
                for (VPProjectLineModel lModel : this.slidingLinesView.slidingLinesList) {
                    View lineView = findViewWithTag(VPProjectControlModel.ControlViewTag(lModel.getLId()));
                    if (lineView!=null) {
                        lineView.setVisibility(VISIBLE);
                    }
                    // Paths are recomputed against the updated frames before each line view is
                    // redrawn.
                    lModel.calculatePath(controlsList, false);
                    drawConnectLine(lModel);
                }
                this.slidingLinesView.setVisibility(INVISIBLE);
            }
            // Needs selectControl still set and must run before it is cleared. isSelect is already
            // false, so the final drawControl, with intersectsControl cleared, puts the view back
            // into controlsLayout.
            adsorptionControl();
            this.adsorptionModel.selectControl = null;
            drawControl(selectControl);
            this.selectStyle = VPCV_SELECT_NO;
        }
    }

    /**
     * 选中控件线条
     */
    private void selectLine(VPProjectLineModel model) {
        if (model != null) {
            shadowAnim(true);
            this.selectStyle = VPCV_SELECT_LINE;
            model.isSelect = true;
            drawConnectLine(model);
            this.selectLineModel = model;
        } else {
            shadowAnim(false);
            // The close branch requires a selected line.
            this.selectLineModel.isSelect = false;
            drawConnectLine(this.selectLineModel);
            this.selectLineModel = null;
            this.selectStyle = VPCV_SELECT_NO;
        }
    }

    /**
     * 选中多控件组合
     */
    private void selectControlsGroup(List<VPProjectControlModel> list, Map linesMap) {
        // The open path replaces the members' views with one group view drawn over their bounding
        // frame. The close path shifts every member by the distance the group view moved, then
        // restores lines and applies group adsorption.
        if (list != null && list.size() > 0) {
            shadowAnim(true);
            this.adsorptionModel.selectControlsList = list;
            this.adsorptionModel.calculateIntersectsControlsArray(this.projectModel.controlsList, true);
            // The frame covers all members; the group view takes that frame and draws the members
            // through drawControlsGroup.
            RectF frmae = VPTools.controlsToFrame(list);
            setViewFrame(this.controlsGroupView, frmae);
            bringChildToFront(this.controlsGroupView);
            this.controlsGroupView.setVisibility(VISIBLE);
            this.controlsGroupView.drawControlsGroup(this.adsorptionModel, frmae);
            this.controlsGroupViewOrigin = new PointF(frmae.left,frmae.top);

            // Each member's own view is hidden while the group view stands in for it.
            for (VPProjectControlModel model : list) {
                View view = findViewWithTag(VPProjectControlModel.ControlViewTag(model.getCId()));
                view.setVisibility(INVISIBLE);
            }
            if (this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES) {
                this.slidingLinesView.setVisibility(VISIBLE);
                bringChildToFront(this.slidingLinesView);
                this.slidingLinesView.calculatePath(this.projectModel, this.controlsGroupViewOrigin,linesMap,
                        this.superView.getWidth(),this.superView.getHeight());
                for (VPProjectLineModel lModel : this.slidingLinesView.slidingLinesList) {
                    View view = findViewWithTag(VPProjectControlModel.ControlViewTag(lModel.getLId()));
                    view.setVisibility(INVISIBLE);
                }
            }
        } else {
            shadowAnim(false);

            // Example: origin (100, 200) and the group view now at (130, 180) give an offset of
            // (30, -20) for every member.
            PointF offset = new PointF(this.controlsGroupView.getLeft() - this.controlsGroupViewOrigin.x,
                                        this.controlsGroupView.getTop() - this.controlsGroupViewOrigin.y);
            RectF viewFrame;
            // offset changes each member's RectF in place. The member views are then looked up in
            // controlsLayout, where group members stay.
            for (VPProjectControlModel model : this.adsorptionModel.selectControlsList) {
                viewFrame = model.viewFrame;
                viewFrame.offset(offset.x, offset.y);
                model.viewFrame = viewFrame;
                View view = controlsLayout.findViewWithTag(VPProjectControlModel.ControlViewTag(model.getCId()));
                setViewFrame(view, viewFrame);
                view.setVisibility(VISIBLE);
                controlsLayout.bringChildToFront(view);
            }
            if (this.selectStyle == VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES) {
                List<VPProjectControlModel> controlsList = this.projectModel.controlsList;
                for (VPProjectLineModel lModel : this.slidingLinesView.slidingLinesList) {
                    int viewTag = VPProjectControlModel.ControlViewTag(lModel.getLId());
                    View connectView = findViewWithTag(viewTag);
                    connectView.setVisibility(VISIBLE);
                    lModel.calculatePath(controlsList, false);
                    drawConnectLine(lModel);
                }
                this.slidingLinesView.setVisibility(INVISIBLE);
            }
            // Runs while selectControl and selectControlsList are still set. The anchor is cleared
            // before its redraw, so the redraw treats it as unselected.
            adsorptionControlsGroup();
            VPProjectControlModel selectControl = this.adsorptionModel.selectControl;
            this.adsorptionModel.selectControl = null;
            drawControl(selectControl);
            this.adsorptionModel.selectControlsList = null;
            this.controlsGroupView.setVisibility(INVISIBLE);
            this.selectStyle = VPCV_SELECT_NO;
        }
    }

    /**
     * 控件与控件断开关联
     */
    private void disconnectControl() {
        disconnectControl(this.adsorptionModel.selectControl);
    }

    /**
     * 多控件组合断开关联
     */
    private void disconnectControlsGroup() {
        // Only acts when the anchor control is attached to a main (mainId > 0). The map pairs
        // entries of "array" and "otherArray" by index: a member and the outside control it is
        // adsorbed to.
        if (this.adsorptionModel.selectControl.getMainId() > 0) {
            Map<String, Object> map = this.projectModel.controlsToAdsorptionGroup(this.adsorptionModel.selectControlsList);
            List<VPProjectControlModel> list = (List<VPProjectControlModel>)map.get("array");
            List<VPProjectControlModel> otherList = (List<VPProjectControlModel>)map.get("otherArray");

            if (list.size() > 0) {
                for (int i=0;i<list.size();i++) {
                    VPProjectControlModel selectModel = list.get(i);
                    VPProjectControlModel otherModel = otherList.get(i);

                    // Same role rule as the single-control disconnect: whichever side is the main
                    // drops the other's main xpxs id, and the attached side clears with 0.
                    if (otherModel.getCId() == selectModel.getMainId()) {
                        otherModel.removeAdsorption(selectModel.getMainXpxsId());
                        selectModel.removeAdsorption(0);
                    } else {
                        selectModel.removeAdsorption(otherModel.getMainXpxsId());
                        otherModel.removeAdsorption(0);
                    }

                    refreshControlAndAffiConnectLine(otherModel);
                }
            }
            // Every member is then marked ungrouped and redrawn.
            this.adsorptionModel.disconnectSelectControlXpxsStyle();
            for (VPProjectControlModel control : this.adsorptionModel.selectControlsList) {
                control.controlGroupStyle = VPProjectControlModel.ENUM_VPP_CONTROL_GROUP_NO;
                drawControl(control);
            }
        }
    }

    /**
     * 控件断开关联线条
     */
    private void disconnectControlLine(int lId, int cId, int xId) {
        // Detaches one end of a line from a control; an unknown control id does nothing.
        VPProjectControlModel control = VPTools.idToControlModel(this.projectModel.controlsList, cId);
        if (control != null) {
            // Integer.valueOf makes List.remove(Object) remove the id, rather than remove(int)
            // removing by index.
            control.linesList.remove(Integer.valueOf(lId));
            VPProjectXPXSModel xpxsModel = control.idToXpxsModel(xId);
            // One fewer line on this connection point, for example 2 becomes 1. The point then
            // recomputes whether it can still be selected or configured.
            xpxsModel.setConnectionLineIndex(xpxsModel.getConnectionLineIndex() - 1);
            xpxsModel.judgeIsCanSelectAndConfig(control);
            drawControl(control);
        }
    }


    /**
     * 移动选中控件
     */
    private void moveControl(int x, int y) {
        // x and y are the new canvas top-left; the view keeps its size. When adsorption is on,
        // snap targets are checked after each move.
        int width = this.selectControlView.getWidth();
        int height = this.selectControlView.getHeight();

        int right = x + width;
        int bottom = y + height;

        setViewFrame(this.selectControlView, new RectF(x,y, right, bottom));
        if (this.adsorptionModel.isAdsorption) {
            adsorptionControlAnim();
        }
    }

    /**
     * 移动选择控件及控件线条
     */
    private void moveControlLines(int x, int y) {
        int width = this.selectControlView.getWidth();
        int height = this.selectControlView.getHeight();

        int right = x + width;
        int bottom = y + height;
        setViewFrame(this.selectControlView, new RectF(x,y, right, bottom));
        if (this.adsorptionModel.isAdsorption) {
            adsorptionControlAnim();
        }
        // Also moves slidingLinesView to the frame slidingPath returns for the new origin and
        // current scroll, then invalidates it so its paths repaint.
        setViewFrame(this.slidingLinesView,
                this.slidingLinesView.slidingPath(x,y, this.superView.getScrollX(), this.superView.getScrollY()));
        this.slidingLinesView.invalidate();
    }

    /**
     * 移动多控件组合
     */
    private void moveControlsGroup(int x, int y){
        // Same as moveControl, but for the group view.
        int width = this.controlsGroupView.getWidth();
        int height = this.controlsGroupView.getHeight();

        int right = x + width;
        int bottom = y + height;

        setViewFrame(this.controlsGroupView, new RectF(x,y,right,bottom));
        if (this.adsorptionModel.isAdsorption) {
            adsorptionControlsGroupAnim();
        }
    }

    /**
     * 移动控件组合及线条
     */
    private void moveControlsGroupLines(int x, int y) {
        // Group version of moveControlLines.
        int width = this.controlsGroupView.getWidth();
        int height = this.controlsGroupView.getHeight();

        int right = x + width;
        int bottom = y + height;
        setViewFrame(this.controlsGroupView, new RectF(x,y,right,bottom));
        if (this.adsorptionModel.isAdsorption) {
            adsorptionControlsGroupAnim();
        }
        setViewFrame(this.slidingLinesView,
                this.slidingLinesView.slidingPath(x,y, this.superView.getScrollX(), this.superView.getScrollY()));
        this.slidingLinesView.invalidate();
    }

    /**
     * 吸附控件并显示动画
     */
    private void adsorptionControlAnim() {
        // Snap preview while dragging a single control. It reads the view's bounds, asks
        // adsorptionModel for a candidate, and clears and redraws a previous target that no longer
        // matches. It redraws the candidate when isAdsorptionXPXS accepts it at the frame's
        // top-left.
        RectF frame = new RectF(this.selectControlView.getLeft(),
                                this.selectControlView.getTop(),
                                this.selectControlView.getRight(),
                                this.selectControlView.getBottom());
        VPProjectControlModel iControl = this.adsorptionModel.intersectsControl;
        VPProjectControlModel model = this.adsorptionModel.selectToControl(frame, false, null);
        if (iControl != null) {
            if (model == null || iControl.getCId() != model.getCId()) {
                this.adsorptionModel.intersectsControl = null;
                drawControl(iControl);
            }
        }
        if (model != null) {
            if (this.adsorptionModel.isAdsorptionXPXS(model, new Point((int)frame.left, (int)frame.top))) {
                // intersectsControl is assigned here only when a different earlier target existed.
                if (iControl != null && iControl.getCId() != model.getCId()) {
                    this.adsorptionModel.intersectsControl = model;
                }
                drawControl(model);
            }
        }
    }

    /**
     * 吸附控件组合并显示动画
     */
    private void adsorptionControlsGroupAnim() {
        // Group version of the snap preview; the candidate is checked with the group's offset from
        // its starting origin.
        RectF controlsGroupViewFrame = new RectF(this.controlsGroupView.getLeft(),
                                                    this.controlsGroupView.getTop(),
                                                    this.controlsGroupView.getRight(),
                                                    this.controlsGroupView.getBottom());
        VPProjectControlModel iControl = this.adsorptionModel.intersectsControl;
        Point offset = new Point((int)(controlsGroupViewFrame.left - this.controlsGroupViewOrigin.x),
                                (int)(controlsGroupViewFrame.top - this.controlsGroupViewOrigin.y));
        VPProjectControlModel model = this.adsorptionModel.selectToControl(controlsGroupViewFrame, true, offset);
        if (iControl != null) {
            if (model == null || iControl.getCId() != model.getCId()) {
                this.adsorptionModel.intersectsControl = null;
                drawControl(iControl);
            }
        }
        if (model != null) {
            if (this.adsorptionModel.isAdsorptionGroupXPXS(model,offset)) {
                if (iControl != null && iControl.getCId() != model.getCId()) {
                    this.adsorptionModel.intersectsControl = model;
                }
                drawControl(model);
            }
        }
    }

    /**
     * 控件自动吸附
     */
    private void adsorptionControl() {
        // Runs on release when a snap target is pending. adsorptionControls updates the models,
        // the selected view moves to the snapped model frame, and its whole group and lines are
        // redrawn.
        if (this.adsorptionModel.intersectsControl != null) {
            this.adsorptionModel.adsorptionControls(this.projectModel);
            VPProjectControlModel selectControl = this.adsorptionModel.selectControl;
            this.adsorptionModel.intersectsControl = null;

            View view = findViewWithTag(VPProjectControlModel.ControlViewTag(selectControl.getCId()));
            setViewFrame(view, selectControl.viewFrame);

            refreshControlAndAffiConnectLine(selectControl);
        }
    }

    /**
     * 控件组合自动吸附
     */
    private void adsorptionControlsGroup() {
        // Measures how far the group adsorption moved the anchor control and moves the other
        // members by the same amount. Example: anchor left 100 → 112 and top 50 → 48 shift the
        // others by (12, -2).
        if (this.adsorptionModel.intersectsControl != null) {
            VPProjectControlModel selectControl = this.adsorptionModel.selectControl;
            float oldLeft = selectControl.viewFrame.left;
            float oldTop = selectControl.viewFrame.top;

            this.adsorptionModel.adsorptionControlsGroup(this.projectModel);
            float newLeft = selectControl.viewFrame.left;
            float newTop = selectControl.viewFrame.top;

            this.adsorptionModel.intersectsControl = null;

            float offsetX = newLeft - oldLeft;
            float offsetY = newTop - oldTop;
            RectF viewFrame;

            for (VPProjectControlModel control : this.adsorptionModel.selectControlsList) {
                // The anchor is skipped because its frame already holds the snapped position;
                // every member's view is still reframed.
                if (control.getCId() != selectControl.getCId()) {
                    viewFrame = control.viewFrame;
                    viewFrame.offset(offsetX, offsetY);
                }
                View view = controlsLayout.findViewWithTag(VPProjectControlModel.ControlViewTag(control.getCId()));
                setViewFrame(view, control.viewFrame);
            }
            refreshControlAndAffiConnectLine(selectControl);
        }
    }

    /**
     * 移动画布
     */
    private void moveCanvas(int x, int y) {
        // x and y are the finger in canvas coordinates, already clamped to the layout. The edge
        // bands are tested in the order top, right, bottom, left, so a corner takes the first
        // match. Example: scroll (0, 0), viewport 1000 × 800, band 80 px: a finger at (950, 40)
        // selects top.
        float scrollX = this.superView.getScrollX();
        float scrollY = this.superView.getScrollY();

        int width = this.superView.getWidth();
        int height = this.superView.getHeight();

        int edgeStyle;
        int edgeOffset = kMoveCanvasEdgeOffset;

        if (y < scrollY + edgeOffset) {
            edgeStyle = VPCV_MOVE_CANVAS_TOP;
        } else if (x > scrollX + width - edgeOffset) {
            edgeStyle = VPCV_MOVE_CANVAS_RIGHT;
        } else if (y > scrollY + height - edgeOffset) {
            edgeStyle = VPCV_MOVE_CANVAS_BOTTOM;
        } else if (x < scrollX + edgeOffset) {
            edgeStyle = VPCV_MOVE_CANVAS_LEFT;
        } else {
            edgeStyle = VPCV_MOVE_CANVAS_STOP;
        }
        // The timer restarts only when the edge changes, so repeated scroll events inside the same
        // band do not restart it or reset panPoint. At the canvas limit the timer sets the style
        // back to stop, so the next event in the band starts it again to move the control.
        if (this.moveCanvasStyle != edgeStyle) {
            this.moveCanvasStyle = edgeStyle;
            if (edgeStyle == VPCV_MOVE_CANVAS_STOP) {
                stopMoveCanvasTimer();
            } else {
                this.panPoint = new Point(x, y);
                startMoveCanvasTimer();
            }
        }
    }

    /**
     * 移动画布Timer
     */
    private void moveCanvasDisplay () {
        // Runs on the Timer thread. Each tick scrolls one kOffset step toward the active edge and
        // moves panPoint by the same step, so the dragged item keeps its place on screen. At a
        // canvas limit the scroll is clamped, panPoint is pinned a band-width inside the edge, and
        // the timer stops.
        int x = 0;
        int y = 0;
        int offset = kOffset;
        switch (this.moveCanvasStyle) {
            case VPCV_MOVE_CANVAS_TOP: {
                y = this.superView.getScrollY() - offset;
                x = this.superView.getScrollX();
                if (y > 0) {
                    this.panPoint.y -= offset;
                } else {
                    y = 0;
                    this.panPoint.y = kMoveCanvasEdgeOffset;
                    this.moveCanvasStyle = VPCV_MOVE_CANVAS_STOP;
                    stopMoveCanvasTimer();
                }
                break;
            }
            case VPCV_MOVE_CANVAS_RIGHT: {
                x = superView.getScrollX() + offset;
                y = superView.getScrollY();
                // Example: canvas 3072 px wide, viewport 1000 px, so the limit is 2072. From
                // scrollX 2065 the next step, 2077, is clamped to 2072, and panPoint.x becomes
                // 3072 − 80 = 2992.
                int frameMaxX = (int)this.width - superView.getWidth();
                if (x < frameMaxX) {
                    this.panPoint.x += offset;
                } else {
                    x = frameMaxX;
                    this.panPoint.x = (int)this.width - kMoveCanvasEdgeOffset;
                    this.moveCanvasStyle = VPCV_MOVE_CANVAS_STOP;
                    stopMoveCanvasTimer();
                }
                break;
            }
            case VPCV_MOVE_CANVAS_BOTTOM: {
                x = this.superView.getScrollX();
                y = this.superView.getScrollY() + offset;
                int frameMaxY = (int)this.height - this.superView.getHeight();
                if (y < frameMaxY) {
                    this.panPoint.y += offset;
                } else {
                    y = frameMaxY;
                    this.panPoint.y = (int)this.height - kMoveCanvasEdgeOffset;
                    this.moveCanvasStyle = VPCV_MOVE_CANVAS_STOP;
                    stopMoveCanvasTimer();
                }
                break;
            }
            case VPCV_MOVE_CANVAS_LEFT: {
                x = this.superView.getScrollX() - offset;
                y = this.superView.getScrollY();
                if (x > 0) {
                    this.panPoint.x -= offset;
                } else {
                    x = 0;
                    this.panPoint.x = kMoveCanvasEdgeOffset;
                    this.moveCanvasStyle = VPCV_MOVE_CANVAS_STOP;
                    stopMoveCanvasTimer();
                }
                break;
            }
        }

        // View changes must happen on the main thread, so both steps go to uiHandler: first the
        // scroll, then the selection moved to panPoint minus the grab offset. Cancelling the timer
        // does not end the current run, so these messages are still sent on the final tick.
        Message msg1 = new Message();
        msg1.what = 0;
        msg1.arg1 = x;
        msg1.arg2 = y;
        uiHandler.sendMessage(msg1);

        Message msg2 = new Message();
        msg2.what = 1;
        msg2.arg1 = (int)(this.panPoint.x - this.controlOriginOffset.x);
        msg2.arg2 = (int)(this.panPoint.y - this.controlOriginOffset.y);
        uiHandler.sendMessage(msg2);
    }

    /**
     * 开启画布移动监听器
     */
    private void startMoveCanvasTimer() {
        if (this.moveCanvasDisplayLink != null) {
            stopMoveCanvasTimer();
        }
        this.moveCanvasDisplayLink = new Timer();
        // The first tick runs at once; later ticks start 16 ms after the previous one ends (fixed
        // delay).
        final int delay = 16;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                moveCanvasDisplay();
            }
        };
        this.moveCanvasDisplayLink.schedule(timerTask, 0, delay);
    }

    /**
     * 移除画布移动监听器
     */
    private void stopMoveCanvasTimer() {
        if (this.moveCanvasDisplayLink != null) {
            // The field keeps the cancelled Timer. Calling cancel again has no effect, so
            // startMoveCanvasTimer can call this without harm.
            this.moveCanvasDisplayLink.cancel();
        }
    }

    /**
     * 刷新控件与辅助关联线条
     *   @param control 被关联控件
     */
    private void refreshControlAndAffiConnectLine(VPProjectControlModel control) {
        VPProjectLineModel lModel;
        // Walks up to the root control of the chain, then redraws every control in the root's
        // group and recomputes and redraws every line on them. Each group member's linesList must
        // be non-null, since it is iterated without a check.
        int mainId = VPTools.idToRootId(control.getCId(), this.projectModel.controlsList);
        VPProjectControlModel mainControl = VPTools.idToControlModel(this.projectModel.controlsList,mainId);

        List<VPProjectControlModel> controlsList = null;
        boolean isRelationsControl = false;
        List<VPProjectControlModel> operatorList = new ArrayList<>();

        if (mainControl != null) {
            controlsList = this.projectModel.controlToGroup(mainControl);
        }
        if (controlsList != null && controlsList.size()>0) {
            for (VPProjectControlModel controlModel : controlsList) {
                switch (controlModel.controlTypeStyle) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                        isRelationsControl = true;
                        break;
                    }
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR: {
                        operatorList.add(controlModel);
                        break;
                    }
                }
                drawControl(controlModel);
                for (Integer number : controlModel.linesList) {
                    lModel = this.projectModel.idToLineModel(number);
                    lModel.calculatePath(this.projectModel.controlsList,false);
                    drawConnectLine(lModel);
                }
            }
            //判断控件是否需要移除操作关联
            if (isRelationsControl && operatorList.size() > 0) {
                // When the group contains a relations control, every operator control in it loses
                // all its lines, and its connection point with id 1 is switched off and
                // re-evaluated.
                for (VPProjectControlModel controlModel : operatorList) {
                    // The line ids are copied first because removeLine takes ids out of
                    // controlModel.linesList through disconnectControlLine.
                    for (Integer lineIdNumber : new ArrayList<>(controlModel.linesList)) {
                        this.removeLine(this.projectModel.idToLineModel(lineIdNumber), 0);
                    }
                    VPProjectXPXSModel topXpxsModel = controlModel.idToXpxsModel(1);
                    topXpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_OFF;
                    topXpxsModel.judgeIsCanSelectAndConfig(controlModel);
                    drawControl(controlModel);
                }
            }
        }
    }

    /**
     * 显示/隐藏阴影层
     */
    private void shadowAnim(boolean isOpen) {
        // The shadow is added as the last child, so it covers every view present and views added
        // afterwards sit above it. Open and close must alternate, because adding the shadow while
        // it already has a parent throws.
        if (isOpen) {
            addView(this.shadowView);
        } else {
            removeView(this.shadowView);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. what 0
     * scrolls the parent; what 1 moves the current selection to the given top-left.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    superView.scrollTo(msg.arg1, msg.arg2);
                    break;
                }
                case 1: {
                    // Switch styles have no case here, so during auto-scroll only the canvas
                    // scrolls for them.
                    switch (selectStyle) {
                        case VPCV_SELECT_CONTROL: {
                            moveControl(msg.arg1, msg.arg2);
                            break;
                        }
                        case VPCV_SELECT_CONTROL_CONFIG_LINES:
                        case VPCV_SELECT_CONTROL_LINES: {
                            moveControlLines(msg.arg1, msg.arg2);
                            break;
                        }
                        case VPCV_SELECT_CONTROLS_GROUP: {
                            moveControlsGroup(msg.arg1, msg.arg2);
                            break;
                        }
                        case VPCV_SELECT_CONTROLS_GROUP_LINES: {
                            moveControlsGroupLines(msg.arg1, msg.arg2);
                            break;
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private class mGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Events come from the scroll view's listener, so their coordinates are relative to the
         * viewport. Adding the scroll offset gives canvas coordinates. Example: scroll (400, 250)
         * and tap (100, 60) give (500, 310).
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            PointF point = new PointF(superView.getScrollX() + e.getX(), superView.getScrollY()+e.getY());
            boolean isBackDelegate = true;

            // With nothing selected, a tap selects a control, or else a line. While a selection is
            // open, a tap closes it, except on a configurable connection point of a config or
            // switch control.
            switch (selectStyle) {
                case VPCanvasLayout.VPCV_SELECT_NO: {
                    VPProjectControlModel model = projectModel.pointToControl(point, controlsLayout);
                    if (model != null) {
                        selectNo(model);
                    } else {
                        VPProjectLineModel lineModel = projectModel.pointToLine(point, VPCanvasLayout.this);
                        if (lineModel != null) {
                            selectLine(lineModel);
                        } else {
                            isBackDelegate = false;
                        }
                    }
                    break;
                }
                case VPCanvasLayout.VPCV_SELECT_CONTROL:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_LINES: {
                    selectControl(null, false);
                    break;
                }
                case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP:
                case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES: {
                    selectControlsGroup(null,null);
                    break;
                }
                case VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG_LINES:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH:
                case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES: {
                    // A tap on a configurable connection point of the selected control is reported
                    // to the host and keeps the selection; any other tap closes it.
                    VPProjectXPXSModel xpxsModel = VPTools.pointAndConfigControlToXpxsModel(point, adsorptionModel.selectControl);
                    if (xpxsModel != null && xpxsModel.getIsCanConfig()) {
                        isBackDelegate = false;
                        if (delegate != null) {
                            delegate.canvasViewTouchControl(adsorptionModel.selectControl, xpxsModel);
                        }
                    } else {
                        selectControl(null, false);
                    }
                    break;
                }
                case VPCanvasLayout.VPCV_SELECT_LINE: {
                    selectLine(null);
                    break;
                }
                // Connection mode: each tap on a connection point goes to connectionLineModel. A
                // tap that hits no connection point leaves the mode and tells the host.
                case VPCanvasLayout.VPCV_CONNECTION_LINE: {
                    boolean isCloseConnectionLine = false;
                    isBackDelegate = false;
                    VPProjectControlModel control = projectModel.pointToXpxsControl(point, controlsLayout);
                    if (control != null) {
                        VPProjectXPXSModel xpxsModel = VPProjectConnectionLineModel.pointAndControlToXpxsModel(point, control);
                        if (xpxsModel != null) {
                            // Once isConnectionLine accepts the pair, the line is created and
                            // drawn. The first control is redrawn from connectionLineModel before
                            // clean() resets it.
                            if (connectionLineModel.isConnectionLine(control, xpxsModel)) {
                                addLineModel(connectionLineModel);
                                connectionLineModel.cleanSelect();
                                drawControl(connectionLineModel.oneControlModel);
                                connectionLineModel.clean();
                            }
                            drawControl(control);
                        } else {
                            isCloseConnectionLine = true;
                        }
                    } else {
                        isCloseConnectionLine = true;
                    }
                    if (isCloseConnectionLine) {
                        connectionLineModel.clean();
                        openConnectionLine(false);
                        if (delegate != null) {
                            delegate.closeConnectionLine();
                        }
                    }
                    break;
                }
            }

            // After a close, the reported control is null; a line selection reports
            // selectLineModel instead.
            if (isBackDelegate && delegate != null) {
                if (selectStyle == VPCanvasLayout.VPCV_SELECT_LINE) {
                    delegate.canvasViewTouchLine(selectLineModel);
                } else {
                    delegate.canvasViewTouchControl(adsorptionModel.selectControl);
                }
            }
            return true;
        }

        /**
         * The first scroll event of a drag decides whether the selection is grabbed or closed.
         * Later events move it, or start auto-scroll near an edge. Nothing happens while no
         * selection is open.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectStyle != VPCV_SELECT_NO) {
                int x = (int)(superView.getScrollX() + e2.getX());
                int y = (int)(superView.getScrollY() + e2.getY());
                //非连续移动
                if (!isScroll) {
                    isScroll = true;
                    // Hit-testing uses the frame of adsorptionModel.selectControl, which for a
                    // group is the anchor control, so a group drag must start on the anchor.
                    if (adsorptionModel.selectControl != null
                            && VPTools.RectContainsPoint(adsorptionModel.selectControl.viewFrame,
                                                new PointF(x, y))) {
                        // The grab offset is the touch point minus the view's top-left. Example:
                        // touch (520, 340) on a view at (500, 300) gives (20, 40); a later touch
                        // at (700, 500) then places the view at (680, 460).
                        controlOriginOffset.set(x, y);
                        float originX = 0;
                        float originY = 0;
                        switch (selectStyle) {
                            case VPCanvasLayout.VPCV_SELECT_CONTROL:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_LINES:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG_LINES:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES: {
                                originX = selectControlView.getLeft();
                                originY = selectControlView.getTop();
                                disconnectControl();
                                break;
                            }
                            case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP:
                            case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES: {
                                originX = controlsGroupView.getLeft();
                                originY = controlsGroupView.getTop();
                                disconnectControlsGroup();
                                break;
                            }
                        }
                        controlOriginOffset.x -=originX;
                        controlOriginOffset.y -=originY;
                    } else {
                        // The drag started off the selection, so the selection is closed. Config
                        // styles without lines and line selections have no case and stay open.
                        boolean isBackDelegate = true;
                        switch (selectStyle) {
                            case VPCanvasLayout.VPCV_SELECT_CONTROL:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_LINES :
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES: {
                                selectControl(null,false);
                                break;
                            }
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG_LINES: {
                                selectControl(null,false);
                                break;
                            }
                            case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP:
                            case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES: {
                                selectControlsGroup(null,null);
                                break;
                            }
                            default: {
                                isBackDelegate = false;
                                break;
                            }
                        }
                        if (isBackDelegate && delegate != null) {
                            delegate.canvasViewTouchControl(adsorptionModel.selectControl);
                        }
                    }
                } else {
                    //连续移动
                    int width = getWidth();
                    // The point is clamped to this layout's size before edge detection, so the
                    // finger cannot push the selection beyond the canvas.
                    int height = getHeight();
                    if (x > width) {
                        x = width;
                    } else if (x < 0) {
                        x = 0;
                    }
                    if (y > height) {
                        y = height;
                    } else if (y <0) {
                        y = 0;
                    }

                    //移动画布
                    moveCanvas(x, y);
                    // The selection follows the finger directly only while not auto-scrolling;
                    // during auto-scroll the timer moves it through uiHandler.
                    if (moveCanvasStyle == VPCV_MOVE_CANVAS_STOP) {
                        x = (int)(x - controlOriginOffset.x);
                        y = (int)(y - controlOriginOffset.y);
                        switch (selectStyle) {
                            case VPCanvasLayout.VPCV_SELECT_CONTROL:
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH: {
                                moveControl(x, y);
                                break;
                            }
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_LINES :
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_SWITCH_LINES:
                                moveControlLines(x, y);
                                // fall through
                            case VPCanvasLayout.VPCV_SELECT_CONTROL_CONFIG_LINES: {
                                // A config-lines selection whose control has id 1 is not moved.
                                if (adsorptionModel.selectControl.getCId() != 1) {
                                    moveControlLines(x, y);
                                }
                                break;
                            }
                            case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP: {
                                moveControlsGroup(x, y);
                                break;
                            }
                            case VPCanvasLayout.VPCV_SELECT_CONTROLS_GROUP_LINES: {
                                moveControlsGroupLines(x, y);
                                break;
                            }
                        }
                    }
                }
            }
            return true;
        }

        /**
         * A fling ends the drag just as a slow release does.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            onControlFling();
            return true;
        }
    }

    private class onTouchListener implements OnTouchListener {
        /**
         * Every event goes through the gesture detector first. Returning true while a selection is
         * open stops the scroll view from panning under the drag. With nothing selected, or in
         * connection mode, false leaves normal scrolling to the scroll view.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isSelect = true;
            boolean onEvent = mGD.onTouchEvent(event);
            // An ACTION_UP the detector does not consume, as after a drag released too slowly to
            // fling, ends the drag. A tap's ACTION_UP is consumed by onSingleTapUp, so a new
            // selection is not closed here.
            if (!onEvent) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        onControlFling();
                        break;
                    }
                }
            }
            switch (selectStyle) {
                case VPCanvasLayout.VPCV_SELECT_NO:
                case VPCanvasLayout.VPCV_CONNECTION_LINE: {
                    isSelect = false;
                    break;
                }
            }
            return isSelect;
        }
    }
}
