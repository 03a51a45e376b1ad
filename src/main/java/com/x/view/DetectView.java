/*
 * A custom View that draws a capture frame: a rectangle centred in the view, translucent white
 * shading around it, and a short bar pair at each of its four corners. The frame's shape is chosen
 * in onDraw by the size mode set through setSize. The shading reaches out to the screen size,
 * which the constructor reads once.
 */
package com.x.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.x.util.DisplayUtil;

/**
 * 自定义控件，绘制矩形
 *
 */
public class DetectView extends View {


    /**
     * These are mode values for size and are compared in onDraw; any other value gives a
     * zero-sized rectangle at the origin.
     */
    public static int OCR_SIZE = 1;
    public static int NORMAL_SIZE = 2;


    /**
     * 画边界线画笔
     */
    private Paint mLinePaint;
    /**
     * 画区域背景
     */
    private Paint mAreaPaint;
    /**
     * 画聚焦框4个角
     */
    private Paint mCornerPaint;
    private Paint paint = null;
    private RectF mCenterRect = null;

    /**
     * This field is read only in onDraw, so a new value takes effect on the next redraw.
     */
    private int size = NORMAL_SIZE;

    public DetectView(Context context) {
        this(context, null);

    }

    public DetectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setColor(Color.RED);
        initPaint();
        // Both screen fields are ints with a default of zero, so this is true for every new
        // instance and the screen metrics are fetched here.
        if (heightScreen <= 0 || widthScreen <= 0) {
            Point p = DisplayUtil.getScreenMetrics(context);
            heightScreen = p.y;
            widthScreen = p.x;
        }
    }

    public int getSize() {
        return size;
    }

    /**
     * This only stores the value; it does not request a redraw.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * This builds the three paints used by onDraw; it must run before the first draw.
     */
    public void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAlpha(50);
        mLinePaint.setAntiAlias(true);
        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.WHITE);
        mAreaPaint.setStyle(Paint.Style.FILL);
        mAreaPaint.setAlpha(128);
        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setColor(Color.parseColor("#0788ca"));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }


    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;

        Log.e("wsl", "size=====" + size);
        if (size == OCR_SIZE) {
            // The frame is three quarters of the view width, with height equal to width divided by
            // 0.618, and it is centred vertically. For an 800x1600 view: left 100, right 700,
            // height about 970.9, top about 314.6.
            float dis = 1.0f / 8;
            left = getWidth() * dis;
            right = getWidth() - left;
            top = (getHeight() - (getWidth() - left - left) / 0.618f) / 2;
            bottom = getHeight() - top;

        } else if (size == NORMAL_SIZE) {
            // The int division floors the quarter. The frame is half the view height, with width
            // equal to height times 0.618, and it is centred horizontally. For 800x1600: top 400,
            // bottom 1200, width about 494.4, left about 152.8.
            top = getHeight() / 4;
            bottom = getHeight() - top;
            left = (float) ((getWidth() - (bottom - top) * 0.618) / 2);
            right = getWidth() - left;
        }
        mCenterRect = new RectF(left, top, right, bottom);
        canvas.drawRect(mCenterRect, mLinePaint);
        if (mCenterRect != null) {

            // These are corner bar sizes in pixels. Each corner is a 60 by 15 horizontal bar plus
            // a 15 by 60 vertical bar, both drawn inside the frame.
            int cornerLength = 60;
            int cornerWidth = 15;
            //画四周背景和4个角
            canvas.drawRect(0, 0, widthScreen,
                    mCenterRect.top, mAreaPaint);
            // The shading strips reach to widthScreen and heightScreen rather than to the view
            // size. The plus or minus one offsets leave a one-pixel gap beside the bottom, left
            // and right edges.
            canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen,
                    heightScreen, mAreaPaint);
            canvas.drawRect(0, mCenterRect.top,
                    mCenterRect.left - 1, mCenterRect.bottom + 1,
                    mAreaPaint);
            canvas.drawRect(mCenterRect.right + 1,
                    mCenterRect.top, widthScreen,
                    mCenterRect.bottom + 1, mAreaPaint);
            // The eight bars below pair up per corner, top-left first, each anchored to the
            // frame's own edges.
            canvas.drawRect(mCenterRect.left, mCenterRect.top,
                    mCenterRect.left + cornerLength, mCenterRect.top
                            + cornerWidth, mCornerPaint);
            canvas.drawRect(mCenterRect.right - cornerLength,
                    mCenterRect.top, mCenterRect.right,
                    mCenterRect.top + cornerWidth, mCornerPaint);
            canvas.drawRect(mCenterRect.left, mCenterRect.top,
                    mCenterRect.left + cornerWidth, mCenterRect.top
                            + cornerLength, mCornerPaint);
            canvas.drawRect(mCenterRect.right - cornerWidth,
                    mCenterRect.top, mCenterRect.right,
                    mCenterRect.top + cornerLength, mCornerPaint);
            canvas.drawRect(mCenterRect.left, mCenterRect.bottom
                    - cornerWidth, mCenterRect.left + cornerLength,
                    mCenterRect.bottom, mCornerPaint);
            canvas.drawRect(mCenterRect.right - cornerLength,
                    mCenterRect.bottom - cornerWidth,
                    mCenterRect.right, mCenterRect.bottom, mCornerPaint);
            canvas.drawRect(mCenterRect.left, mCenterRect.bottom
                    - cornerLength, mCenterRect.left + cornerWidth,
                    mCenterRect.bottom, mCornerPaint);
            canvas.drawRect(mCenterRect.right - cornerWidth,
                    mCenterRect.bottom - cornerLength,
                    mCenterRect.right, mCenterRect.bottom,
                    mCornerPaint);
            mCornerPaint.setColor(Color.parseColor("#0788ca"));
            paint.setColor(0xff000fff);
            paint.setStyle(Paint.Style.STROKE);
        }

    }

    //手机屏幕的宽度
    int widthScreen;
    //手机屏幕的高度
    int heightScreen;


}
