// Stand-in for the Renren Android connect SDK (com.renren.api.connect.android.view),
// which no registry serves.
package com.renren.api.connect.android.view;

/**
 * 授权页面 WebView 的回调。
 */
public interface RenrenDialogListener {

    /**
     * 将要打开 url：返回 1 表示已处理，2 表示交给 WebView 加载，其他值表示用浏览器打开。
     */
    int onPageBegin(String url);

    /** 页面开始加载；返回 true 时停止加载并关闭对话框。 */
    boolean onPageStart(String url);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);
}
