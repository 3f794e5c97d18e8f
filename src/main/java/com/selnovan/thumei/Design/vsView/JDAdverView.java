/*
 * Shows notices one row at a time in a vertical layout, sliding the next one up at a fixed
 * interval. setAdapter builds up to two stacked item views from the adapter. start posts a
 * repeating task that slides both views up by one row height. When the slide ends, the top view is
 * rebound to the next item and moved below the other, so two views serve any number of items.
 * setAdapter must come before start, which reads the adapter's count, and stop or detaching from
 * the window cancels the pending task.
 */
package com.selnovan.thumei.Design.vsView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.selnovan.thumei.R;

/**
 * @program: THUMEI
 * @description: 循环显示提示自定义控件
 **/
public class JDAdverView extends LinearLayout{
    private Paint paint;
    //当前显示内容下标
    private int currentIndex;
    //通知的项目适配器
    private NoticeAdapter adapter;
    //项目高度
    private float itemHeight = 0;
    //等待时间间隔
    private int interval = 4000;
    //动画时间间隔
    private int animDuration = 1000;
    private final float textSize = 20f;
    /**
     * The default row height in dp. At a display density of 2.0 it gives an itemHeight of 60 px.
     */
    private final float defaultHeight = 30f;
    private View firstView;
    private View secondView;
    /**
     * Keeps start from posting a second task chain, which would make the notices scroll twice as
     * often.
     */
    private boolean running;
    /**
     * One shared instance, because removeCallbacks in stop only cancels a pending post of this
     * same Runnable.
     */
    private ScrollTask scrollTask=new ScrollTask();
    //控件构造
    public JDAdverView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    //控件构造
    public JDAdverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    //控件构造
    public JDAdverView(Context context) {
        this(context,null);
    }

    //控件初始化
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        //设置方向
        setOrientation(LinearLayout.VERTICAL);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.JDAdverView);
        Resources r= getResources();
        itemHeight= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                defaultHeight,r.getDisplayMetrics());
        // If the gap or animDuration attribute is absent, the field keeps its initial value of
        // 4000 ms or 1000 ms.
        interval = typedArray.getInteger(R.styleable.JDAdverView_gap,interval);
        animDuration = typedArray.getInteger(R.styleable.JDAdverView_animDuration,animDuration);
        typedArray.recycle();
    }

    //设置适配器
    public void setAdapter(NoticeAdapter adapter){
        this.adapter=adapter;
        populate();
    }

    //开始循环动画
    public void start(){
        // A single item is shown and never scrolls, since there is nothing to rotate to.
        if(!running&&adapter.getCount()>1){
            running=true;
            postDelayed(scrollTask,interval);
        }
    }

    //停止循环动画
    public void stop(){
        // This only cancels the next scheduled tick. A slide that has already started still runs
        // to its end and reorders the views.
        removeCallbacks(scrollTask);
        running=false;
    }

    //文字处理
    private void populate(){
        removeAllViews();
        // With two or more items, two stacked views show items 0 and 1, and currentIndex is the
        // item in the bottom view. With none, nothing is shown.
        if(adapter.getCount()==1){
            firstView=adapter.createView(this);
            adapter.bindView(firstView,adapter.getItem(0));
            addView(firstView);
        }else if(adapter.getCount()>1){
            firstView=adapter.createView(this);
            secondView=adapter.createView(this);
            adapter.bindView(firstView,adapter.getItem(0));
            adapter.bindView(secondView,adapter.getItem(1));
            addView(firstView);
            addView(secondView);
            // The next item is picked as currentIndex + 1 wrapped by the count. With 3 items the
            // rebinds go to items 2, 0, 1, 2 and so on.
            currentIndex=1;
            running=false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //控件条目的尺寸计算布局
        if(LayoutParams.WRAP_CONTENT==getLayoutParams().height){
            // With wrap_content the view shrinks to exactly one row, so the second child sits just
            // below the visible area.
            getLayoutParams().height=(int) itemHeight;
        }else{
            itemHeight=getMeasuredHeight();
        }

        if(firstView!=null){
            // Both children get the same height, so translating by itemHeight moves each of them
            // exactly one row.
            firstView.getLayoutParams().height=(int) itemHeight;
        }
        if(secondView!=null){
            secondView.getLayoutParams().height=(int) itemHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置画笔
        paint.setColor(Color.WHITE);
        Resources r= getResources();
        float textSizePx= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,this.textSize,
                r.getDisplayMetrics());
        paint.setTextSize(textSizePx);
        paint.setStyle(Paint.Style.STROKE);
    }

    //滚动到下一个条目
    private void scrollToNext(){
        // Both views move up by itemHeight from where they are. With 60 px the top view goes from
        // 0 to -60 and leaves, while the bottom view, laid out at 60, lands on screen at 0.
        ObjectAnimator firstAnimator=ObjectAnimator.ofFloat(firstView,"translationY",
                firstView.getTranslationY()-itemHeight);
        ObjectAnimator secondAnimator=ObjectAnimator.ofFloat(secondView,"translationY",
                secondView.getTranslationY()-itemHeight);
        AnimatorSet animatorSet=new AnimatorSet();
        //同时运行
        animatorSet.playTogether(firstAnimator,secondAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Translations are reset first. The swap below then puts the shown view at index 0
                // in layout order, so the screen does not jump.
                firstView.setTranslationY(0);
                secondView.setTranslationY(0);
                View v=getChildAt(0);
                // The modulo keeps the index in the list's range even though currentIndex itself
                // keeps growing.
                currentIndex++;
                adapter.bindView(v,adapter.getItem(currentIndex%adapter.getCount()));
                //移除视图
                removeView(v);
                //重新添加视图
                addView(v,1);
            }
        });
        // With the defaults, the 1000 ms slide ends well before the next 4000 ms tick, so slides
        // do not overlap.
        animatorSet.setDuration(animDuration);
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the task would keep posting itself after the view has left the window.
        stop();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //滚动任务实现
    private class ScrollTask implements Runnable{
        @Override
        public void run() {
            // The task re-posts itself after each slide, so slides start one interval apart.
            scrollToNext();
            //循环等待时间
            postDelayed(this,interval);
        }
    }
}
