/*
 * Runs one piece of work on a background thread and then another on the main thread, using an
 * AsyncTask. run stores both callbacks in fields and starts a task. The task reads those fields
 * when it executes, calling the background one in doInBackground and the main one in
 * onPostExecute; either may be null.
 */
package com.callanix.talent.clock;

import android.os.AsyncTask;

/**
 * 功能:线程分派器 <br>
 */
public class ThreadDispatcher {

    private BackgroundWork mBackgroundWork;
    private MainThreadWork mMainThreadWork;

    /**
     * 功能：设置传递线程执行实例。
     * 
     */
    public interface BackgroundWork {
        /** 后台线程实例 */
        void run();
    }

    /**
     * 功能：设置主线程实例。
     * 
     * 
     */
    public interface MainThreadWork {
        /** 主线程实例 */
        void run();
    }

    /**
     * 执行线程
     */
    public void run(BackgroundWork backwork, MainThreadWork mainwork) {
        mBackgroundWork = backwork;
        mMainThreadWork = mainwork;
        doMyTask();
    }

    protected void doMyTask() {
        // Each run call creates a new task, because an AsyncTask instance can execute only once.
        new MyTask().execute();
    }

    /**
     * 执行后台工作
     * 
     */
    protected void doMyTaskInBackground() {
        if (mBackgroundWork != null) {
            mBackgroundWork.run();
        }
    }

    /** 执行主线程 */
    protected void doMyTaskDone() {
        if (mMainThreadWork != null) {
            mMainThreadWork.run();
        }
    }

    /**
     * 功能：异步线程分拔类。
     */
    protected class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            doMyTaskInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            doMyTaskDone();
        }
    }
}
