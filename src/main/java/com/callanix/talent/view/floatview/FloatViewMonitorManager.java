/*
 * Keeps, in static fields, one small floating window and one large one, and swaps them on screen
 * through the system WindowManager. Each window's view and LayoutParams are created on first use
 * and reused afterwards. The showing flags decide whether addView or removeView runs, so a
 * repeated create or remove call does nothing. When one window is created while the other view
 * exists, it takes the other's y, so a swap keeps the vertical position. closeFloatView drops the
 * views but keeps the params, so a later window reopens where the last one was.
 */
package com.callanix.talent.view.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Field;

/**
 * 
 * @ClassName: FloatViewMonitorManager
 * @Description: 在屏幕上的窗口管理
 */
public class FloatViewMonitorManager {
	  private static FloatViewFirst mFirstFloatView;  
	  private static FloatViewSecond mSecondFloatView;  
	  private static WindowManager.LayoutParams mFirstWindowParams;  
	  private static WindowManager.LayoutParams mSecondWindowParams; 
	  private static WindowManager mWindowManager;  
	  private static int mStatusBarHeight;
	  /**
	   * 
	   * @Title: switchView
	   * @Description: 开关窗口
	   * @param context
	   * @param isFirstView  
	   */
	  public static void switchView(Context context, boolean isFirstView){
		  // The new window is added before the old one is removed, so one of them is on screen
		  // throughout the swap.
		  if(isFirstView){
			  createFirstView(context);
			  removeSecondView(context);
		  }
		  else{
			  createSecondView(context);
			  removeFirstView(context);
		  }
	  }
	  
	  /**
	   *   是否显示
	   * @Title: isWindowShowing
	   * @Description:  
	   * @return  
	   */
    private static boolean mIsFirstViewShowing = false, mIsSecondViewShowing = false;
	public static boolean isWindowShowing(){
		return mIsFirstViewShowing || mIsSecondViewShowing;
	}
	
	/**
	 * 
	 * @Title: closeFloatView
	 * @Description: 关闭窗口
	 * @param context  
	 */
	public static void closeFloatView(Context context){
		removeFirstView(context);
		removeSecondView(context);
		// Only the views are dropped; the params survive, and a fresh view reuses them with their
		// last x and y.
		mFirstFloatView = null;
		mSecondFloatView = null;
	}
	  
	  public static void refresh(){
		  // Forwarded only while the large window is showing, so a hidden view is not updated.
		  if(mSecondFloatView != null && mIsSecondViewShowing)
			  mSecondFloatView.refresh();
	  }
	  
	  /**
	   * 
	   * @Title: createFirstView
	   * @Description: 创建窗口   
	   */
	  public static void createFirstView(Context context){  
	        if (mIsFirstViewShowing) {
	            return;
	        }
	        WindowManager windowManager = getWindowManager(context);  
	        int screenWidth = windowManager.getDefaultDisplay().getWidth();  
	        int screenHeight = windowManager.getDefaultDisplay().getHeight(); 
	        if (mFirstFloatView == null) {  
	            mFirstFloatView = new FloatViewFirst(context);  
	            // Params are built once, so a view recreated after closeFloatView gets the old
	            // params back.
	            if (mFirstWindowParams == null) {  
	                mFirstWindowParams = new LayoutParams();  
	                mFirstWindowParams.type = LayoutParams.TYPE_PHONE; 
	                mFirstWindowParams.format = PixelFormat.RGBA_8888;  
	                mFirstWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE  
	                        | LayoutParams.FLAG_NOT_TOUCH_MODAL;  
	                mFirstWindowParams.gravity = Gravity.LEFT | Gravity.TOP;  
	                
	                mFirstWindowParams.width = mFirstFloatView.getViewWidth();  
	                mFirstWindowParams.height = mFirstFloatView.getViewHeight();  
	                // Starts at the right edge and mid height; e.g. on a 1080 by 1920 display x is
	                // 1080 and y is 960.
	                mFirstWindowParams.x = screenWidth;  
	                mFirstWindowParams.y = screenHeight / 2;  
	            }  
	            mFirstFloatView.setParams(mFirstWindowParams);  
	        } 
	        if(mSecondFloatView != null){
	        	// The large window's params exist whenever its view does, so its y can be copied
	        	// and the icon appears at the height the large window was at.
	        	mFirstWindowParams.y = mSecondWindowParams.y;
	        }
	        windowManager.addView(mFirstFloatView, mFirstWindowParams);  
	        mIsFirstViewShowing = true;
	    }  
	  
	  
	 
		/**
		 * 
		 * @Title: checkKeepAlive
		 * @Description: 若窗口尚未创建，则创建两个窗口
		 */
		public static void checkKeepAlive(Context context){
			// Only missing views are created; a view that exists but was removed stays off screen.
			// When both are missing, both end up showing.
			if(mFirstFloatView == null){
				createFirstView(context);
			}
			if(mSecondFloatView == null){
				createSecondView(context);
			}
		}
	  
	  /**
	   * 
	   * @Title: removeFirstView
	   * @Description: 移除窗口   
	   */
	  public static void removeFirstView(Context context){  
	        if (mFirstFloatView != null) {  
	            if(mIsFirstViewShowing){
		            WindowManager windowManager = getWindowManager(context);  
		            
		            windowManager.removeView(mFirstFloatView);  
		            mIsFirstViewShowing = false;
	            }
	        }  
	    }
	  
	  /**
	   * 
	   * @Title: createSecondView
	   * @Description: 创建窗口   
	   */
	  private static void createSecondView(Context context){  
	        if (mIsSecondViewShowing) {
	            return;
	        }
	        WindowManager windowManager = getWindowManager(context);  
	        int screenWidth = windowManager.getDefaultDisplay().getWidth();  
	        int screenHeight = windowManager.getDefaultDisplay().getHeight(); 
	        if (mSecondFloatView == null) {  
	            mSecondFloatView = new FloatViewSecond(context);  
	            if (mSecondWindowParams == null) {  
	            	mSecondWindowParams = new LayoutParams();  
	                mSecondWindowParams.type = LayoutParams.TYPE_PHONE;  
	                mSecondWindowParams.format = PixelFormat.RGBA_8888;  
	                mSecondWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE  
	                        | LayoutParams.FLAG_NOT_TOUCH_MODAL;  
	                mSecondWindowParams.gravity = Gravity.LEFT | Gravity.TOP;  
	                
	                mSecondWindowParams.width = mSecondFloatView.getViewWidth();  
	                mSecondWindowParams.height = mSecondFloatView.getViewHeight();  
	                mSecondWindowParams.x = screenWidth;  
	                mSecondWindowParams.y = screenHeight / 2;  
	            }  
	            mSecondFloatView.setParams(mSecondWindowParams);  
	        } 
	        if(mFirstFloatView != null){
	        	mSecondWindowParams.y = mFirstWindowParams.y;
	        }
	        windowManager.addView(mSecondFloatView, mSecondWindowParams);  
	        mIsSecondViewShowing = true;
	        // Resets the view's last-touch time so its automatic return to the icon counts from
	        // this moment.
	        mSecondFloatView.showView();
	    }
	  
	  /**
	   * 
	   * @Title: removeSecondView
	   * @Description: 移除窗口   
	   */
	  public static void removeSecondView(Context context){  
	        if (mSecondFloatView != null) { 
	            if(mIsSecondViewShowing){
		            WindowManager windowManager = getWindowManager(context);  
		            windowManager.removeView(mSecondFloatView);  
		            mIsSecondViewShowing = false;
	            }
	        }  
	    }
	  
	  /**
	   * 
	   * @Title: getWindowManager
	   * @Description: 获取窗口管理器    
	   */
	    private static WindowManager getWindowManager(Context context) {  
	        // The first context's WindowManager is cached and used for every later call.
	        if (mWindowManager == null) {  
	        	mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	        }  
	        return mWindowManager;  
	    } 
	    
       /**
        * 
        * @Title: getStatusBarHeight
        * @Description: 获得系统状态栏的高度
        * @return  
        */
	    public static int getStatusBarHeight(Context context){  
	    	// Zero means not yet read. If the lookup fails the value stays 0, the method returns 0
	    	// and tries again on the next call.
	    	if(mStatusBarHeight == 0){  
	    		try  
	    		{  
	    			// The dimension id is read by reflection from the platform's internal resource
	    			// class, then converted to pixels through the context's resources.
	    			Class<?> clazz = Class.forName("com.android.internal.R$dimen");  
	    			Object object = clazz.newInstance();  
	    			Field field = clazz.getField("status_bar_height");  
	    			int id = (Integer) field.get(object);  
	    			mStatusBarHeight = context.getResources().getDimensionPixelSize(id);  
	    		}
	    		catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	return mStatusBarHeight;
	    	
	    }
}
