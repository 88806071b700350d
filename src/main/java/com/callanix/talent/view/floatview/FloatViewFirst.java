/*
 * Shows a small floating icon as its own window and lets the user drag it or tap it. Touch events
 * move the window by rewriting the WindowManager.LayoutParams passed in through setParams, then
 * pushing them with updateViewLayout. A tap is a release within 5 pixels of the press point, and
 * it asks FloatViewMonitorManager to swap in the larger second window. setParams has to run before
 * the first drag, since each move writes into those params.
 */
package com.callanix.talent.view.floatview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.callanix.talent.clock.ClockEventManager;
import com.zalvedor.R;

/**
 * 
 * @ClassName: FloatViewFirst
 * @Description: 窗口
 */
public class FloatViewFirst extends RelativeLayout {
	private float mX, mY;  
	/**
	 * Press position in screen coordinates minus the status bar, kept so a tap can be told from a
	 * drag on release.
	 */
	private float mBeginX,mBeginY;
    /**
     * Where the finger sits inside the view; it is subtracted on each move so the window keeps the
     * same offset under the finger.
     */
    private float mInViewX, mInViewY;  
    private int mViewWidth, mViewHeight;  
    private WindowManager mWindowManager;  
    private WindowManager.LayoutParams mParams;  
    private Context mContext;

    public FloatViewFirst(Context context) {  
        super(context);  
        mContext = context;  
        init();
    }  
    
    /**
     * 
     * @Title: init
     * @Description: 初始化
     */
    private void init() {  
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
        LayoutInflater.from(mContext).inflate(R.layout.float_view_image_first, this);  
        View view = findViewById(R.id.float_view_layout);  
        // The window size comes from the root layout's declared width and height, which the
        // manager copies into the window params.
        mViewWidth = view.getLayoutParams().width;  
        mViewHeight = view.getLayoutParams().height;  
    }  
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
        //获取相对屏幕的坐标，即以屏幕左上角为原点  
        switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
            mX = event.getRawX();  
            // The status bar height is removed so y matches the window's top-left origin; e.g. raw
            // y 800 with a 50 px bar gives 750.
            mY = event.getRawY() - FloatViewMonitorManager.getStatusBarHeight(mContext);  
            //获取相对View的坐标，即以此View左上角为原点  
            mInViewX = event.getX();  
            mInViewY = event.getY();
            mBeginX = mX;
            mBeginY = mY;
            Log.d("onTouchEvent", "ACTION_DOWN" + "  X = " + mX + "Y=" + mY);  
            break;  
        case MotionEvent.ACTION_MOVE:  
            mX = event.getRawX();  
            mY = event.getRawY() - FloatViewMonitorManager.getStatusBarHeight(mContext);  
            //更新浮动窗口位置参数  
            mParams.x = (int) (mX - mInViewX);  
            mParams.y = (int) (mY - mInViewY);  
            //手动更新  
            mWindowManager.updateViewLayout(this, mParams);  
            Log.d("onTouchEvent", "ACTION_MOVE" + "  X = " + mX + "Y=" + mY);  
            break;  
        case MotionEvent.ACTION_UP:
            mX = event.getRawX();  
            mY = event.getRawY() - FloatViewMonitorManager.getStatusBarHeight(mContext);  
            Log.d("onTouchEvent", "ACTION_UP" + "  X = " + mX + "Y=" + mY); 
            // Both axes must end within 5 px of the press; e.g. press x 100 and release x 104
            // counts as a tap, release x 106 does not.
            if(mBeginX<=mX + 5 && mBeginX>= mX - 5 
            		&& mBeginY<=mY + 5 && mBeginY>= mY - 5){
                showAnotherFloatView();            	
            }
            break;  
        }  
        return true;  
    }  
    
    /**
     * 
     * @Title: showAnotherFloatView
     * @Description: 显示另一个浮窗
     */
    private void showAnotherFloatView(){
    	// false selects the large window, which is created and shown before this one is removed.
    	FloatViewMonitorManager.switchView(getContext(), false);
		ClockEventManager.getInstatnce().UmEvent("float_view_open_big_view");
    }
    
    /**
     * 
     * @Title: getViewWidth
     * @Description: 获取窗口图标的宽度 
     * @return  
     */
    public int getViewWidth(){  
        return mViewWidth;  
    }  
    
    /**
     * 
     * @Title: getViewHeight
     * @Description: 获取窗口图标的高度 
     * @return  
     */
	public int getViewHeight() {
		return mViewHeight;
	}  
	
	 /**
     * 
     * @Title: setParams
     * @Description: 设置窗口图标的LayoutParams
     * @param params   参数
     */
    public void setParams(WindowManager.LayoutParams params){  
        mParams = params;  
    }  
}
