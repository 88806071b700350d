/*
 * Rings one alarm clock: onStartCommand looks up the clock by the request-code extra,
 * initAlertTimeoutMillis turns its alert duration into a time limit, and play() starts sound and
 * vibration. Each completed playback calls play() again, which tears down and rebuilds the
 * MediaPlayer, until the single-play mode has played once or the elapsed time passes the limit,
 * and then the service stops itself. A phone-state listener stops the service on a new call state.
 * Audio-focus changes go through mHandler to pause, stop or restart playback. An optional thread
 * raises the volume step by step, and onDestroy stops playback, ends that ramp, unregisters the
 * listener and abandons focus.
 */
package com.callanix.talent.clock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.IOException;

/**
 *
 * 闹钟服务，使用MediaPlayer循环播放闹钟铃声，播放完一遍自动重播
 *
 */
public class ClockKlaxonService extends Service {

    // Default of 2 minutes.
    private static final int DEFAULT_ALARM_TIMEOUT_MILLIS = 2 * 60 * 1000;

    /**
     * With repeat index 0 the vibrator waits 500 ms, vibrates 500 ms and loops until it is
     * cancelled.
     */
    private static final long[] sVibratePattern = new long[]{500, 500};

    private static final String MLog_TAG = "ClockKlaxonService";

    // Volume for in-call alarms.
    private static final float IN_CALL_VOLUME = 0.125f;

    /**
     * Message what-code for audio-focus changes posted to mHandler; arg1 carries the AudioManager
     * focus code.
     */
    private static final int FOCUSCHANGE = 2;

    /**
     * Clock being rung, replaced on every start command and read by play(), the completion
     * listener and the crescendo thread; null when the lookup by request code fails.
     */
    public static Clock mCurrentClock = null;

    /**
     * Call state when the alarm started; the phone listener ignores callbacks that repeat it.
     */
    private int mInitialCallState;

    /**
     * An alert duration of "5m" gives 5 * 60 * 1000 ms, so replay stops once more than 5 minutes
     * have passed since the alert began.
     */
    private long mAlertTimeOutMillis = DEFAULT_ALARM_TIMEOUT_MILLIS;

    /**
     * Completed playbacks, checked only in 单次 mode; it is never reset between start commands.
     */
    private int mAlertTimes = 0;

    /**
     * Set by initAlertTimeoutMillis; the completion listener measures elapsed time from it.
     */
    private ClockDateTime mClockBeginAlertTime;

    /**
     * Set at the end of play() even for vibration-only alarms; stopPlay clears it, and focus
     * handling acts only while it is true.
     */
    private boolean mPlaying = false;

    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private TelephonyManager mTelephonyManager;
    private AudioManager mAudioManager = null;
    /**
     * False while a transient focus loss keeps the player paused; regaining focus then restarts
     * playback through play().
     */
    private boolean mCurrentStates = true;

    private VolumeCrescendoThread mVolumeCrescendoThread = null;
    /**
     * Cleared when the ramp thread finishes or the service is destroyed; while false, play() sets
     * the clock's volume directly instead of ramping.
     */
    private boolean mSoundCrescendoThreadCanRun = true;

    @Override
    public void onCreate()
    {
        MLog.v(MLog_TAG, "Start service!");

        mVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        // Listen for incoming calls to kill the alarm.
        mTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registering delivers the current call state at once, which is why the listener compares
        // against mInitialCallState.
        mTelephonyManager.listen(
                mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId)
    {
        // A sticky restart by the system delivers a null intent, which carries no request code and
        // so no clock; the event is reported and the service stops.
        if (startIntent == null)
        {
            ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "Intent为空");
            stopSelf();
        }
        else
        {
            // The request code doubles as the clock ID; -1 is passed when the extra is absent.
            int mRequestCode = startIntent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
            mCurrentClock = ClocksManager.getInstance().getClockById(mRequestCode);
            if (mCurrentClock == null)
            {
                ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "数据库找不到闹钟");
                stopSelf();
            }
            else
            {
                // Record the initial call state here so that the new alarm has the
                // newest state.
                mInitialCallState = mTelephonyManager.getCallState();

                // Must run before play(), because the completion listener reads both the limit and
                // the start time it sets.
                initAlertTimeoutMillis();
                play(mCurrentClock);

                // Stay alive until explicitly stopped.
                return START_STICKY;
            }
        }

        // 不需要系统重建服务
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        MLog.v(MLog_TAG, "Stop service!");

        // stopPlay releases the player; clearing the flag ends the ramp loop at its next check.
        stopPlay();
        mSoundCrescendoThreadCanRun = false;

        // Stop listening for incoming calls.
        mTelephonyManager.listen(mPhoneStateListener, 0);

        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    private void initAlertTimeoutMillis()
    {
        mClockBeginAlertTime = new ClockDateTime();

        String clockAlertTimeLength = mCurrentClock.getAlertDuration();

        // An empty or unrecognised duration leaves the limit unchanged: the 2-minute default in a
        // fresh service, otherwise the previous clock's value.
        if (!StrUtils.isEmpty(clockAlertTimeLength))
        {
            if (clockAlertTimeLength.contains("m"))
            {
                // Every "m" is removed, so "5m" leaves "5".
                String tempStr = clockAlertTimeLength.replace("m", "");

                try
                {
                    // The number left after removing "m" is minutes; a non-numeric remainder falls
                    // back to the default.
                    mAlertTimeOutMillis = Long.parseLong(tempStr) * 60 * 1000;
                }
                catch (Exception ex)
                {
                    mAlertTimeOutMillis = DEFAULT_ALARM_TIMEOUT_MILLIS;
                }
            }
            else if ("单次".equals(clockAlertTimeLength))
            {
                // In 单次 mode the completion listener stops after the first playback by checking
                // the string and never reads this -1.
                mAlertTimeOutMillis = -1;
            }
            else if ("持续".equals(clockAlertTimeLength))
            {
                // 10800 seconds, three hours.
                mAlertTimeOutMillis = 10800 * 1000;
            }
        }
    }

    private void play(Clock alarm)
    {
        // stopPlay() checks to see if we are already playing.
        stopPlay();

        // Checked after stopPlay, so a null clock still silences any earlier ringing.
        if (alarm == null)
        {
            ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "播放时发现闹钟为空");
            return;
        }

        // 申请闹钟音频流的临时焦点
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // 将闹钟音频流的音量设为最大
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

        //file name
        String alertName = alarm.getClockSoundFileName();

        MLog.v(MLog_TAG, "Current playing sound name: " + alertName);

        // no sound, silent clock or the silent sound effect: only vibrate
        if (!StrUtils.isEmpty(alertName)
                && !alarm.isSilent()
                && !alertName.equals(ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_silent))
                )
        {
            // Normally null here because stopPlay released the previous player.
            if (mMediaPlayer == null)
            {
                mMediaPlayer = new MediaPlayer();

                //Call this method before setDataSource(String) so the MediaPlayer can
                //keep the CPU alive as long as prepareAsync() has not finished(进行时).
                mMediaPlayer.setWakeMode(ZalveDorApp.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
            }

            //Register a callback to be invoked when an error occurs during playback or setup.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    MLog.v(MLog_TAG, "Error occurred while playing audio.");

                    // Release the media player in any case to prevent alarms from
                    // persisting.
                    mp.stop();
                    mp.release();
                    mMediaPlayer = null;
                    // Consume error because error means can't start player
                    ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "MediaPlayer getOnErrorListener");
                    // Returning true marks the error as handled, so the completion listener does
                    // not run: there is no replay, and the service keeps running until something
                    // stops it.
                    return true;
                }
            });

            // Register a callback to be invoked when playback completes.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp)
                {
                    // Each completed playback restarts through play(), which tears down and
                    // rebuilds the player, until the elapsed time passes mAlertTimeOutMillis.
                    mAlertTimes++;

                    try
                    {
                        // Example with "2m" and a 50-second sound: completions at about 50 s and
                        // 100 s are within 120 000 ms and replay; at about 150 s the limit is
                        // passed and the service stops.
                        if ("单次".equals(mCurrentClock.getAlertDuration())) // 单次
                        {
                            if (mAlertTimes >= 1) // 警告次数
                            {
                                stopSelf();
                            }
                        }
                        else
                        {
                            //Set the alert timeout.
                            if (ClockDateTime.now().getLocalTimeInMillis()
                                    - mClockBeginAlertTime.getLocalTimeInMillis()
                                    > mAlertTimeOutMillis)
                            {
                                stopSelf();
                            }
                            else
                            {
                                play(mCurrentClock);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Exceptions such as a null mCurrentClock are reported and swallowed; no
                        // replay follows, but the service keeps running.
                        ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "MediaPlayer onCompletion Exception");
                        Log.e(MLog_TAG, "有闹钟响铃的时候空指针" + e.getMessage());
                    }

                }
            });

            try
            {
                // Check if we are in a call.
                if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
                {
                    MLog.v(MLog_TAG, "Using the in-call alarm");
                    // During a call a quiet built-in sound is used, skipping the clock's own sound
                    // and the ramp.
                    mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.clock);
                }
                else
                {

                    //if sound crescendo
                    if (alarm.isSoundCrescendo() && mSoundCrescendoThreadCanRun)
                    {
                        // The ramp runs on its own thread starting from silence; once it ends the
                        // flag is false, so later replays set the volume directly.
                        startVolumeCrescendoThread();
                    }
                    else
                    {
                        mMediaPlayer.setVolume(alarm.getSoundVolume(), alarm.getSoundVolume());
                    }


                    //转为 alertUri
                    String soundFileUrl = alarm.getClockSoundPathUrl();
                    // Without a URL, a display name that maps to a built-in resource plays that
                    // resource, and any other name is treated as a recorded file under the
                    // clock-sounds directory.
                    if (StrUtils.isEmpty(soundFileUrl))
                    {
                        //如果没有，尝试从内置中播放声音
                        int soundRecourseID = ClockSounds.getSoundRecourseIDByDisplayName(alertName);
                        // A non-positive ID means the name matches no built-in sound.
                        if (soundRecourseID <= 0)
                        {
                            //如果是用户自己录制的声音
                            Uri alertUri = Uri.parse(ZalveDorApp.DIR_CLOCK_SOUNDS + ClockSounds.getSoundFileNameByDisplayName(alertName));
                            if (alertUri == null)
                            {
                                alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            }
                            mMediaPlayer.setDataSource(this, alertUri);
                        }
                        else
                        {
                            setDataSourceFromResource(getResources(), mMediaPlayer, soundRecourseID);
                        }
                    }
                    else
                    {
                        Uri alertUri = Uri.parse(soundFileUrl);
                        if (alertUri == null) {
                            // Fall back to the default alarm.
                            alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            MLog.v(MLog_TAG, "Using default alarm: " + alertUri.toString());
                        }
                        mMediaPlayer.setDataSource(this, alertUri);
                    }
                }

                // Reached by every successful source choice; errors in choosing or starting drop
                // into the fallback below.
                startAlarm(mMediaPlayer);
            }
            catch (Exception ex)
            {
                // Any failure above falls back to the built-in clock sound.
                MLog.e(MLog_TAG, "Using the fallback ringtone", ex);
                try
                {
                    // Must reset the media player to clear the error state.
                    mMediaPlayer.reset();

                    //默认
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.clock);
                    // Unlike the main path, the fallback starts the ramp without checking
                    // mSoundCrescendoThreadCanRun.
                    if (alarm.isSoundCrescendo())
                    {
                        startVolumeCrescendoThread();
                    }

                    startAlarm(mMediaPlayer);
                }
                catch (Exception ex2)
                {
                    MLog.v(MLog_TAG, "Failed to play fallback ringtone" + ex2);
                    ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "播放时发现闹钟为空");
                }
            }
        }

        //如果当前该闹钟选择了震动就开启
        if (alarm.isVibrator())
        {
            // Repeats until stopPlay or the next play() cancels it.
            mVibrator.vibrate(sVibratePattern, 0);
        }
        else
        {
            mVibrator.cancel();
        }

        // Set even when no sound plays, so stopPlay still cancels the vibration.
        mPlaying = true;
    }

    /**
     * Do the common stuff when starting the alarm.
     * @param player
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    private void startAlarm(MediaPlayer player)
            throws java.io.IOException, IllegalArgumentException, IllegalStateException {

        // do not play alarms if stream volume is 0
        // (typically because ringer mode is silent).
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            // The stream type must be set before prepare(); prepare() blocks the calling thread
            // until the source is ready.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
            player.start();
        }
    }

    private void setDataSourceFromResource(Resources resources,
                                           MediaPlayer player, int res) throws java.io.IOException
    {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        // setDataSource errors are only logged, not rethrown, so the caller goes on to startAlarm.
        if (afd != null)
        {
            try
            {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }
            catch (IllegalStateException e)
            {
                MLog.e(MLog_TAG, "setDataSourceFromResource error", e);
            }
            catch (IOException e)
            {
                MLog.e(MLog_TAG, "setDataSourceFromResource error", e);
            }
            // Closed once its file descriptor has been handed to the player.
            afd.close();
        }
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // The user might already be in a call when the alarm fires. When
            // we register onCallStateChanged, we get the initial in-call state
            // which kills the alarm. Check against the initial call state so
            // we don't kill the alarm during a call.
            if (state != TelephonyManager.CALL_STATE_IDLE
                    && state != mInitialCallState) {
                // Example: if the user was already off-hook when the alarm fired, repeated
                // off-hook callbacks are ignored, but a new ringing call stops the service.
                ClockKlaxonService.this.stopSelf();
            }
        }
    };

    /**
     * Stops alarm audio and vibration.
     */
    public void stopPlay()
    {
        MLog.v(MLog_TAG, "stopPlay()");

        // The guard makes repeated calls no-ops, since play() calls this every time.
        if (mPlaying)
        {
            mPlaying = false;

            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                // Nulling it makes the next play() build a new player and lets the ramp thread
                // skip its volume update.
                mMediaPlayer = null;
            }

            if (mVibrator != null)
            {
                // Stop vibrate
                mVibrator.cancel();
            }
        }
    }

    public void startVolumeCrescendoThread()
    {
        // The ramp starts from silence; the thread raises the volume from here.
        mMediaPlayer.setVolume(0, 0); // 设置播放器声音大小，left，right的值都是为浮点类型。

        mVolumeCrescendoThread = new VolumeCrescendoThread();
        mVolumeCrescendoThread.start();
    }

    private class VolumeCrescendoThread extends Thread
    {
        private float mCurVolume = 0;

        public void run()
        {
            // Steps of 0.2 each second until the clock's volume is reached; the last step can
            // overshoot, for example a target of 0.5 ends at about 0.6.
            while (mSoundCrescendoThreadCanRun && mCurrentClock != null && mCurVolume < mCurrentClock.getSoundVolume())// 每秒增加音量
            {
                try
                {
                    sleep(1000);

                    mCurVolume = mCurVolume + 0.2f;

                    // the player may already have been released
                    if (mSoundCrescendoThreadCanRun && mMediaPlayer != null)
                    {
                        mMediaPlayer.setVolume(mCurVolume, mCurVolume); // 设置播放器声音大小，left，right的值都是为浮点类型。
                    }

                } catch (InterruptedException e)
                {
                    MLog.v(MLog_TAG, "Adjuset sound volume error!" + e.toString());
                } catch (IllegalStateException e)
                {
                    MLog.v(MLog_TAG, "Adjuset sound volume error!" + e.toString());
                } catch (Exception ex)
                {
                    MLog.v(MLog_TAG, "CheckAlertTimeOutThread error!" + ex.toString());
                }
            }

            // Clearing the flag on exit stops later replays from ramping again.
            mVolumeCrescendoThread = null;
            mSoundCrescendoThreadCanRun = false;
        }
    }

    private OnAudioFocusChangeListener mAudioFocusListener = new OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            // Posting to mHandler makes focus changes run in order on the handler's thread,
            // alongside the rest of the service's callbacks.
            mHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * Handles messages to our Handler.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Audio focus changed.
                case FOCUSCHANGE:
                    switch (msg.arg1)
                    {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // audio focus gained
                            if (mPlaying)
                            {
                                //如果当前已被暂停，需要恢复播放。
                                if (mCurrentStates != true)
                                {
                                    mCurrentStates = true;
                                    // play() restarts the sound from the beginning with a new
                                    // player rather than resuming the paused one.
                                    play(mCurrentClock);
                                }
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // audio focus lost

                            if (mPlaying) //当前在播放
                            {
                                if (mMediaPlayer != null)
                                {
                                    // stopPlay clears mPlaying, so a later focus gain does not
                                    // restart the alarm.
                                    stopPlay();
                                }
                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // lost audio focus temporarily
                            if (mPlaying) //当前在播放
                            {
                                //暂时失去焦点，先暂停本应用的音频。
                                if (mMediaPlayer != null)
                                {
                                    // Pausing keeps the player; the false flag tells the gain case
                                    // to restart.
                                    mMediaPlayer.pause();
                                    mCurrentStates = false;
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    };
}
