// Stand-in for the Renren Android connect SDK (com.renren.api.connect.android.exception),
// which no registry serves.
package com.renren.api.connect.android.exception;

/**
 * 人人网授权返回的错误（回调地址里的 error、error_description、error_uri）。
 */
public class RenrenAuthError extends RuntimeException {

    public RenrenAuthError(String error, String errorDescription, String errorUri) {
        super(error + ": " + errorDescription + " " + errorUri);
    }
}
