/*
 * Draws a ring progress indicator: a background circle, a clockwise arc from the top that sweeps
 * progress/max of a full turn, and the percentage as centred text. Colours, text size, radius and
 * stroke width come from the CustomCircleView styleable attributes, with fallback defaults, and
 * are read once in the constructor. onMeasure sizes the view to the ring unless the parent fixes
 * the size, and onDraw places everything around the point (strokeWidth + radius, strokeWidth +
 * radius). setProgress triggers a redraw; setMax only stores the new maximum.
 */
package com.lannovan.cmzc.widget.circleprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lannovan.cmzc.R;

import java.text.DecimalFormat;

/**
 * 圆环进度条
 */
public class CircleProgressBarView extends View {
    public float getMax() {
        return max;
    }

    /**
     * There is no invalidate here, so a new max shows on the next redraw, such as the next
     * setProgress.
     */
    public void setMax(float max) {
        this.max = max;
    }

    //圆环的半径
    private int radius;
    //圆圈的进度条的颜色
    private int progressColor;
    //背景圆圈的颜色
    private int backgroundColor;
    //文字颜色
    private int textColor;
    //圆圈的宽度
    private int strokeWidth;
    //文字大小
    private int textSize;
    private float max = 100;
    private Paint paint;
    private Rect textBounds;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // With max 100, progress 25 sweeps 90 degrees and prints 25%.
        this.progress = progress;
        invalidate(); //触发重绘
    }

    private float progress;
    private RectF arcRect;

    /**
     * 三个参数的构造方法
     */
    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute; values missing from both attrs and
        // that style fall back to the defaults below.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCircleView, defStyle, 0);

        progressColor = a.getColor(R.styleable.CustomCircleView_ccv_0_progressColor, 0xFFFF0000);//0xFFFF0000 安卓色值表
        backgroundColor = a.getColor(R.styleable.CustomCircleView_ccv_1_backgroundColor, 0xFF888888);
        textColor = a.getColor(R.styleable.CustomCircleView_ccv_2_textColor, 0xFF000000);

        textSize = a.getDimensionPixelSize(R.styleable.CustomCircleView_ccv_3_textSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        // The 50dp radius and 10dp stroke defaults are converted to pixels with the screen
        // density.
        radius = a.getDimensionPixelSize(R.styleable.CustomCircleView_ccv_4_radius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        strokeWidth = a.getDimensionPixelSize(R.styleable.CustomCircleView_ccv_5_strokeWidth,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        /**
         * 这个代码很重要，释放掉，释放掉TypedArray 所使用的内存。
         */
        a.recycle();
        paint = new Paint();
        arcRect = new RectF();
    }

    /**
     * 两个参数的构造方法
     */
    public CircleProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //判断模式
        switch (widthMode) {
            case MeasureSpec.AT_MOST://自己设置的,控件大小依据内容来
                // The wrap-content size is the ring diameter plus one stroke on each side plus
                // padding; with the default 50dp and 10dp and no padding, that is 120dp.
                width = getPaddingLeft() + getPaddingRight() + (radius + strokeWidth) * 2;
                break;
            case MeasureSpec.EXACTLY:
                width = getPaddingLeft() + getPaddingRight() + widthSize;
                break;
            // UNSPECIFIED (a scrolling parent) gets the content size too.
            case MeasureSpec.UNSPECIFIED://这个是系统内部传递的模式
                width = getPaddingLeft() + getPaddingRight() + (radius + strokeWidth) * 2;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = getPaddingTop() + getPaddingBottom() + (radius + strokeWidth) * 2;
                break;
            case MeasureSpec.EXACTLY:
                height = getPaddingTop() + getPaddingBottom() + heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getPaddingTop() + getPaddingBottom() + (radius + strokeWidth) * 2;
                break;
        }
        setMeasuredDimension(width, height); //完成测量

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); //去锯齿

        paint.setColor(backgroundColor);//设置圆圈背景颜色
        paint.setStrokeWidth(strokeWidth);//设置空心圆线的宽度
        paint.setStyle(Paint.Style.STROKE);//空心

        //画背景圆环
        canvas.drawCircle(strokeWidth + radius, strokeWidth + radius, radius, paint);
        /**
         * 画进度条
         */
        paint.setColor(progressColor);//设置进度条颜色

        // The arc box is the circle's bounding square, so the arc lies on the background circle,
        // and a start angle of -90 degrees puts zero progress at the top.
        arcRect.set(strokeWidth, strokeWidth, strokeWidth + radius*2, strokeWidth + radius*2); // 用于定义的圆弧的形状和大小的界限
        canvas.drawArc(arcRect, -90, 360 * (progress / max), false, paint);  //根据进度画圆弧 float f = progress/max；value=360*f;
        //恢复属性
        paint.reset();

        /**
         *画进度百分比
         */
        paint.setStrokeWidth(3);//字体线条宽度
        // The reset above cleared the ring's stroke style and width, so the text is drawn with a
        // fresh paint.
        paint.setTextSize(textSize);//设置字体大小
        paint.setColor(textColor);// 设置字体颜色;

        DecimalFormat df = new DecimalFormat("0.##");             //保存两位小数
        // Up to two decimals, with trailing zeros dropped: progress 50 of 100 gives 50%, and 1 of
        // 3 gives 33.33%.
        String percentV = df.format(progress / max * 100) + "%";   //算出百分比

        textBounds = new Rect();                                    //获得文字填充的区域
        // The measured text box centres the label: x moves left by half its width and the baseline
        // moves down by half its height, both using integer division.
        paint.getTextBounds(percentV, 0, percentV.length(), textBounds);
        //居中绘画
        canvas.drawText(percentV, strokeWidth + radius - textBounds.width() / 2, strokeWidth + radius + textBounds.height() / 2, paint);
    }
}
