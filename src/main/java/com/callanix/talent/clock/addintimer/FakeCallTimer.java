/*
 * Shows a full-screen fake incoming-call page with a name and number while the default ringtone
 * plays. Both are required text fields. Tapping the page dismisses it, and any dismissal stops the
 * ringtone. The ringing screen is not closed early, because isSilenceMode is false.
 */
package com.callanix.talent.clock.addintimer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

/**
 * 模拟来电任务：闹钟响起时显示全屏来电页面（acivity_fake_call）并响起来电铃声，点击页面挂断。
 */
public class FakeCallTimer extends Addintimer {

    public FakeCallTimer() {
        super(TYPE_FAKE_CALL, R.string.main_activity_add_clock_open_fake_call, R.string.clock_period_no_repeat,
                new String[]{"模拟来电"}, new String[]{"ring"});
        field(KEY_NAME, "来电人", FIELD_TEXT);
        field(KEY_NUMBER, "来电号码", FIELD_TEXT);
    }

    /**
     * 来电页面需要用户挂断。
     */
    @Override
    public boolean isSilenceMode() {
        // The user has to hang up the fake call by tapping, so the ringing screen stays open
        // meanwhile.
        return false;
    }

    @Override
    public void runAction(Activity activity) {
        MLog.v(LOG_TAG, "Run timer: " + toProtocol());
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.acivity_fake_call, null);
        ((TextView) view.findViewById(R.id.name)).setText(StrUtils.notNullString(mValues.get(KEY_NAME)));
        ((TextView) view.findViewById(R.id.phone)).setText(StrUtils.notNullString(mValues.get(KEY_NUMBER)));
        // The whole page is the hang-up target: any tap dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);

        // May be null when no default ringtone is available; both uses below check for that.
        final Ringtone ringtone = RingtoneManager.getRingtone(activity,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // Stops the sound on every kind of dismissal, including back press, not only the tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (ringtone != null) {
                    ringtone.stop();
                }
            }
        });
        dialog.show();
        // Played after show, so the sound starts together with the visible call page.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
