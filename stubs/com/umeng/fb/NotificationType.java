// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves.
// Only the member the app uses.
package com.umeng.fb;

/**
 * 新回复提醒的方式。
 */
public enum NotificationType {
    AlertDialog
}
