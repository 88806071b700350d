/*
 * Records sound from the microphone for a set number of minutes when the alarm rings. It saves the
 * result as an AMR file named by timestamp. The length comes from the FIELD_NUMBER minutes field.
 * A main-looper timer stops and releases the recorder, and this keeps running after the ringing
 * screen closes, since isSilenceMode is not overridden.
 */
package com.callanix.talent.clock.addintimer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.zalvedor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音任务：闹钟响起时用麦克风录下设定分钟数的声音，保存到 ZalveDorApp.DIR_CLOCK_SOUNDS。
 */
public class AudioRecordTimer extends Addintimer {

    private static final int TOAST_SHOW_TIME = 2000;

    private MediaRecorder mRecorder;

    public AudioRecordTimer() {
        super(TYPE_AUDIO_RECORD, R.string.main_activity_add_clock_record, R.string.clock_period_no_repeat,
                new String[]{"录音"}, new String[]{"record"});
        field(KEY_MINUTES, "录音时长(分钟)", FIELD_NUMBER);
    }

    /**
     * 录音达人已安装时为 true；否则像 SetClockSoundActivity 一样打开它的下载页面，返回 false。
     */
    public static boolean checkRecordTalent(Context context) {
        // Returns true only when the recording app is installed; otherwise it tries to open the
        // download page and returns false.
        if (InstalledAppInfo.isAppInstalled(SetClockSoundActivity.SOUND_RECORD_APP_PACKAGE_NAME)) {
            return true;
        }
        try {
            InstalledAppInfo.downloadApp(context, SetClockSoundActivity.SOUND_RECORD_APP_PACKAGE_NAME);
        } catch (Exception e) {
            Toast.makeText(context, "打开第三方应用出错", TOAST_SHOW_TIME).show();
        }
        return false;
    }

    @Override
    public void runAction(Activity activity) {
        MLog.v(LOG_TAG, "Run timer: " + toProtocol());
        // With 1 as the default passed to StrUtils.toInt, an unreadable entry records for one
        // minute.
        int minutes = StrUtils.toInt(mValues.get(KEY_MINUTES), 1);
        try {
            File dir = new File(ZalveDorApp.DIR_CLOCK_SOUNDS);
            // Creates the folder if needed; its result is not checked, and a failure surfaces when
            // the recorder opens the file.
            dir.mkdirs();
            String fileName = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".amr";

            mRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then format, then encoder and output
            // file, then prepare, then start; calling them out of order throws.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();

            // Posted to the main looper so the stop runs on the main thread whichever thread
            // called runAction; 5 minutes gives 5 * 60 * 1000 = 300000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecord();
                }
            }, minutes * 60 * 1000L);
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Start record failed", e);
            // Releases a half-configured recorder after a failure in setup, prepare or start.
            stopRecord();
        }
    }

    private void stopRecord() {
        if (mRecorder != null) {
            try {
                // stop throws if recording never started or captured nothing, so it is caught and
                // release still runs.
                mRecorder.stop();
            } catch (Exception e) {
                MLog.e(LOG_TAG, "Stop record failed", e);
            }
            mRecorder.release();
            mRecorder = null;
        }
    }
}
