/*
 * Draws a segmented selector in which each title is a plain child View whose background is a
 * bitmap painted by drawButtonWithIndex. setTitlesArray must run first: initView sizes every
 * segment to the widest title and builds the view, width, height and title-frame lists that
 * drawing and hit-testing read by index. It also centres the control horizontally on the screen
 * and vertically in the nav bar. A touch passes the isTouch throttle, is hit-tested against the
 * child bounds, and goes to setSelectIndex. setSelectIndex repaints the old and new segments and
 * notifies the delegate.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPDrawTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GlobalNavTitleView extends FrameLayout {

    public GlobalNavTitleViewDelegate delegate;
    /**
     * Minimum gap in milliseconds between accepted touches. At the default 0, a touch is accepted
     * whenever the clock has moved on since the last accepted one.
     */
    public long touchInterval;

    private Context mContext;
    private String[] buttonsTitleArray;
    /**
     * Starts at 0, so the first segment is drawn selected unless setSelectIndex runs before
     * setTitlesArray. That call would fail, because the lists do not exist yet.
     */
    private int selectIndex;
    private List<View> buttonsViewList;
    private List<Rect> buttonsTitleFrameList;
    private List<Integer> buttonsViewWidthList;
    private List<Integer> buttonsViewHeightList;
    private final int buttonBackgroundColor = Color.parseColor("#26ffffff");
    /**
     * Time of the last accepted touch. 0 means none has been accepted yet.
     */
    private long timeInterval;

    public GlobalNavTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The same index does nothing and does not call the delegate. The delegate runs before
     * selectIndex is updated, so getSelectIndex inside the callback still returns the old index.
     * An index out of range throws from the list lookup.
     */
    public void setSelectIndex(int index) {
        if (selectIndex != index) {
            drawButtonWithIndex(selectIndex, false);
            drawButtonWithIndex(index, true);
            if (delegate != null) {
                delegate.navTitleViewTouchButtonWithIndex(index);
            }
            selectIndex = index;
        }
    }

    public void setTitlesArray(Context context, String[] titlesArray) {
        mContext = context;
        buttonsTitleArray = titlesArray;
        initView();
    }

    private void initView() {
        int buttonWidth = 0;
        int buttonHeight = GlobalValue.kAdapter(28);
        int fontSize = (int)getResources().getDimension(R.dimen.font_size_12);
        TextPaint textPaint = VPDrawTools.myTextPaint(fontSize);
        for (String buttonTitle : buttonsTitleArray) {
            // The measured width is rounded up by adding 1 before truncation, so the widest title
            // is never clipped.
            int width = (int)(textPaint.measureText(buttonTitle) + 1);
            if (width > buttonWidth) {
                buttonWidth = width;
            }
        }
        int buttonTitleHeight = fontSize + 2;
        // Adds padding of kAdapterF(10) on each side. With kSCALE 2.5 and a widest title of 61 px,
        // the segment is 111 px, and three titles give 333 px. On a 1080 px screen, x is then
        // (1080 - 333) / 2 = 373.
        buttonWidth += GlobalValue.kAdapterF(10) * 2;
        int width = buttonWidth * buttonsTitleArray.length;
        int x = (int)((GlobalValue.kSCREEN_WIDTH - width) * 0.5f);
        int y = (int) ((getResources().getDimension(R.dimen.nav_bar_height) - buttonHeight) * 0.5f);
        // The control's own size and margins are set as RelativeLayout parameters, so its position
        // relies on the parent laying it out with them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, buttonHeight);
        params.setMargins(x, y, 0, 0);
        setLayoutParams(params);
        // Centres a title frame of fontSize + 2 pixels vertically in the segment height.
        int buttonTitleOriginY = (int)((buttonHeight - buttonTitleHeight) * 0.5f);
        buttonsViewList = new ArrayList<View>();
        buttonsTitleFrameList = new ArrayList<Rect>();
        buttonsViewWidthList = new ArrayList<Integer>();
        buttonsViewHeightList = new ArrayList<Integer>();
        int buttonOriginX = 0;
        for (int i = 0; i < buttonsTitleArray.length; i++) {
            View buttonView = new View(mContext);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
            // Segments touch edge to edge: each left margin is the sum of the widths before it.
            buttonParams.setMargins(buttonOriginX, 0, 0, 0);
            buttonView.setLayoutParams(buttonParams);
            addView(buttonView);
            buttonsViewList.add(buttonView);
            buttonsViewWidthList.add(buttonWidth);
            buttonsViewHeightList.add(buttonHeight);
            buttonOriginX += buttonWidth;
            Rect buttonTitleFrame = new Rect(0, 0, buttonWidth, buttonTitleHeight);
            buttonTitleFrame.offset(0, buttonTitleOriginY);
            buttonsTitleFrameList.add(buttonTitleFrame);
        }
        for (int i = 0; i < buttonsViewList.size(); i++) {
            boolean isSelect = false;
            if (selectIndex == i) {
                isSelect = true;
            }
            drawButtonWithIndex(i, isSelect);
        }
    }

    /**
     * Paints a new bitmap each time and sets it as the segment's background. A selected segment is
     * filled first and stroked after, so the border sits on top of the fill.
     */
    private void drawButtonWithIndex(int index, boolean isSelect) {
        View buttonView = buttonsViewList.get(index);
        int width = buttonsViewWidthList.get(index);
        int height = buttonsViewHeightList.get(index);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Path buttonBorderPath = buttonBorderPathWithIndex(index, width, height);
        if (isSelect) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(buttonBackgroundColor);
            canvas.drawPath(buttonBorderPath, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(mContext, R.color.dividerColorWhiteValue80));
        paint.setStrokeWidth(GlobalValue.kAdapterF(1));
        canvas.drawPath(buttonBorderPath, paint);
        String buttonTitle = buttonsTitleArray[index];
        Rect buttonTitleFrame = buttonsTitleFrameList.get(index);
        int fontSize = (int)getResources().getDimension(R.dimen.font_size_12);
        TextPaint textPaint = VPDrawTools.myTextPaint(fontSize);
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.white));
        VPDrawTools.drawText(canvas, textPaint, buttonTitle, buttonTitleFrame.left, buttonTitleFrame.top, buttonTitleFrame.width(), Layout.Alignment.ALIGN_CENTER);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            buttonView.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        } else {
            buttonView.setBackground(new BitmapDrawable(null, bitmap));
        }
    }

    private Path buttonBorderPathWithIndex(int index, int width, int height) {
        int lineThickness = 1;
        // With lineThickness 1, (int)0.5 is 0, so the frame offsets have no effect. Each frame is
        // only one pixel shorter than the segment.
        int offset = (int)(lineThickness * 0.5f);
        Path path;
        // The first segment puts the radius in the first and fourth corner slots, and the last
        // segment in the second and third. The radius is half the frame height, which makes the
        // ends semicircular: a 70 px segment gets a 69 px frame and radius 34. Middle segments are
        // plain rectangles.
        if (index == 0) {
            Rect frame = new Rect(0, 0, width - offset, height - lineThickness);
            frame.offset(offset, offset);
            int cornerRounded = (int)(frame.height() * 0.5f);
            path = GlobalTools.cornerRoundedPathWithFrame(frame, new int[]{cornerRounded, 0, 0, cornerRounded}, lineThickness);
        } else if(index == buttonsTitleArray.length - 1) {
            Rect frame = new Rect(0, 0, width, height - lineThickness);
            frame.offset(-offset, offset);
            int cornerRounded = (int)(frame.height() * 0.5f);
            path = GlobalTools.cornerRoundedPathWithFrame(frame, new int[]{0, cornerRounded, cornerRounded, 0}, lineThickness);
        } else {
            RectF frame = new RectF(0, 0, width, height - lineThickness);
            frame.offset(-offset, offset);
            path = new Path();
            path.addRect(frame, Path.Direction.CW);
        }
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouch()) {
            PointF touchPoint = new PointF(event.getX(), event.getY());
            // Touch coordinates are relative to this view, which matches the children's left, top,
            // right and bottom. The first segment that contains the point wins.
            for (int i = 0; i < buttonsViewList.size(); i++) {
                View buttonView = buttonsViewList.get(i);
                RectF frame = new RectF(buttonView.getLeft(), buttonView.getTop(), buttonView.getRight(), buttonView.getBottom());
                if (VPTools.RectContainsPoint(frame, touchPoint)) {
                    setSelectIndex(i);
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouch() {
        long currentTimeInterval = new Date(System.currentTimeMillis()).getTime();
        // A rejected touch does not move the timestamp. With touchInterval 500 and the last
        // accepted touch at 1000, a touch at 1400 is ignored and one at 1501 is accepted. The
        // check runs for every motion event, not only for presses.
        if (timeInterval == 0 ||  (currentTimeInterval - timeInterval) > touchInterval) {
            timeInterval = currentTimeInterval;
            return true;
        } else {
            return false;
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }




    /**
     * Receives the new index only when the selection changes, before getSelectIndex reports it.
     */
    public interface GlobalNavTitleViewDelegate {
        public void navTitleViewTouchButtonWithIndex(int index);
    }

}
