/*
 * Plays one alarm sound through a MediaPlayer held by a lazily created singleton. play first stops
 * any earlier sound, raises the alarm stream to its maximum, takes transient audio focus and
 * registers a call-state listener. It then picks a source: a bundled raw clip during a call, a
 * bundled resource matched by display name, a file in the clock sound directory or the device MP3
 * list, or the given URL. startAlarm prepares synchronously and plays once, and stop releases the
 * player and gives up focus.
 */
package com.callanix.talent.clock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.entity.SoundFile;
import com.callanix.talent.common.utils.SDCardSoundUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.IOException;
import java.util.List;

/**
 * 
 * 功能：播放闹钟音乐<br>
 */
public class SoundPlayer {
    /** Debug use */
    public static final String LOG_TAG = "SoundPlayer";

    /**
     * Created on the first getInstance call and then reused, so all callers share the player and
     * the mPlaying state below.
     */
    private static SoundPlayer mSoundPlayer = null; // 闹钟音乐播放器实例
    private final static int TOAST_DISPLAY_TIME_LENGTH = 2000; // Toast消息停留时长
    /**
     * This is the per-channel volume used with the bundled clock clip while a call is active:
     * 0.125 is one eighth of the player's full level.
     */
    private final static float IN_CALL_VOLUME = 0.125f;

    // 控制音量。音量：只有拨号通话时才使用低音量。
    private AudioManager mAudioManager = null;
    /**
     * play sets this at its end even when setting up the source failed, so a later stop still
     * releases that player; stop does nothing while it is false.
     */
    private boolean mPlaying = false;
    private MediaPlayer mMediaPlayer; // 媒体播放器
    private TelephonyManager mTelephonyManager;

    // 私有化构造函数
    private SoundPlayer() {
    }

    /**
     * 获取实例
     */
    public static SoundPlayer getInstance() {
        if (mSoundPlayer == null) {
            mSoundPlayer = new SoundPlayer();
        }
        return mSoundPlayer;
    }

    /**
     * 播放闹钟音乐
     * 
     * @param c
     *            当前组件上下文
     * @param soundDisplayName
     *            音乐文件显示名称
     * @param soundPathUrl
     *            Url 路径
     */
    public void play(Context c, final String soundDisplayName, final String soundPathUrl) {

        // Stopping first releases any player left by an earlier call, because mMediaPlayer is
        // overwritten below.
        stop();

        // 没有音乐，则不播放
        if (StrUtils.isEmpty(soundDisplayName) || soundDisplayName.equals(ZalveDorApp
                .getStringByResId(R.string.clock_add_clock_sound_effect_silent)))
            return;

        // 1. 尝试设置最大音量：如果当前用户在拨电话或接通话，需要考虑音量不足问题。 (1) 实例化AudioManager对象
        mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

        // (2) 设置为Alarm流的最大音量，第三个参数为0表示不显示UI
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

        // (3) 获取所需的音频焦点
        mAudioManager
                .requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_ALARM,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // (4) 获取电话Telephony管理对象，并监听电话状态
        mTelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // The registered listener's callback is empty; the call state is read once below through
        // getCallState.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 2. 初始化铃声播放器
        mMediaPlayer = new MediaPlayer();
        // On a playback error the callback stops and frees its player and clears the field, so a
        // later stop or setMediaPlayerVolume skips it. Returning true marks the error as handled,
        // so no completion callback follows.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(LOG_TAG, "Error occurred while playing audio.");
                mp.stop();
                mp.release();
                mMediaPlayer = null;
                return true;
            }
        });

        // 3.设置闹钟数据源
        try {
            // 如果当前用户在拨电话或接通话，则低音量提醒。
            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Log.d(LOG_TAG, "Using the in-call alarm");
                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                setDataSourceFromResource(c.getResources(), mMediaPlayer,
                        R.raw.clock);
            } else {
                // A positive resource id means the display name maps to a bundled sound; otherwise
                // the file name looked up here is used to search external storage.
                int resoundId = ClockSounds.getSoundRecourseIDByDisplayName(soundDisplayName);
                String soundFileName = ClockSounds.getSoundFileNameByDisplayName(soundDisplayName);
                if (resoundId > 0) {
                    setDataSourceFromResource(c.getResources(), mMediaPlayer,
                            resoundId);
                } else if (StrUtils.isEmpty(soundPathUrl)) {
                    // 如果路径为空，则到SD卡里去找用户下载的资源 (1) 如果存在，则设置数据源
                    if (!StrUtils.isEmpty(soundFileName) && ClockSounds.hasSoundInSDcard(soundFileName)) {
                        Uri alert = Uri.parse(ZalveDorApp.DIR_CLOCK_SOUNDS + soundFileName);
                        if (alert == null) {
                            // 假如如果还是找不到，就选取系统默认铃声使用。
                            alert = RingtoneManager
                                    .getDefaultUri(RingtoneManager.TYPE_ALARM);
                        }
                        mMediaPlayer.setDataSource(c, alert);

                    } else {
                        // (2) 如果没有文件名、或在SD卡找不到，则在SD卡的全部MP3文件中按名称查找。

                        List<SoundFile> mp3Files = SDCardSoundUtils.getAllMp3(c);
                        // Uses the first MP3 whose file name equals the display name. If none
                        // match, no data source is set, and when the alarm volume is non-zero the
                        // prepare call in startAlarm throws into the catch below.
                        for (SoundFile soundFile : mp3Files) {
                            if (soundFile.getFileName().equals(soundDisplayName)) {
                                Uri alert = null;
                                // A parse failure is only logged; the null check below then falls
                                // back to the system default alarm sound.
                                try {
                                    alert = Uri.parse(soundFile.getURL());
                                } catch (Exception e) {
                                    Log.v(LOG_TAG, "Get SDCard sound error! NullPointerException - if uriString is null");
                                }
                                
                                if (alert == null) {
                                    // 假如如果还是找不到，就选取系统默认铃声使用。
                                    alert = RingtoneManager
                                            .getDefaultUri(RingtoneManager.TYPE_ALARM);
                                    Log.d(LOG_TAG, "Using default alarm: " + alert.toString());
                                }
                                mMediaPlayer.setDataSource(c, alert);
                                break;
                            }
                        }

                    }
                } else {
                    Uri alert = Uri.parse(soundPathUrl);
                    if (alert == null) {
                        // 假如如果还是找不到，就选取系统默认铃声使用。
                        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    }
                    mMediaPlayer.setDataSource(c, alert);
                }

            }
            startAlarm(mMediaPlayer, c);
        } catch (Exception e) {
            // Any exception from choosing the source or starting playback ends here: it is logged
            // and shown to the user as a toast.
            Log.d(LOG_TAG, "Failed to play fallback ringtone");
            Toast.makeText(c,
                    "播放音乐文件出错，请选择其他音乐",
                    TOAST_DISPLAY_TIME_LENGTH).show();
        }
        mPlaying = true;
    }

    /**
     * 开始音乐播放 1) 设置当前音乐播放的场景 2) 设置是否循环播放 3) 准备就绪 4) *. 开始播放
     */
    private void startAlarm(MediaPlayer player, Context c) throws IOException,
            IllegalArgumentException, IllegalStateException {
        final AudioManager audioManager = (AudioManager)
                c.getSystemService(Context.AUDIO_SERVICE);

        // The sound plays only when the alarm stream volume is non-zero; otherwise the player
        // stays unprepared and nothing is heard.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            // 不循环播放
            player.setLooping(false);
            // The stream type is set before prepare because it must be chosen before preparing.
            // prepare blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
            
        }
    }

    private void setDataSourceFromResource(Resources resources,
            MediaPlayer player, int res) throws IOException {
        // Raw resources are packed inside the app package, so the descriptor's offset and length
        // mark where the clip lies. The descriptor is closed once the player has it, and a null
        // descriptor leaves the player with no source.
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
        }
    }

    /**
     * Stops alarm audio
     */
    public void stop() {
        // Guarded by mPlaying, so calling stop twice, or before any play, does nothing.
        if (mPlaying) {
            mPlaying = false;

            // Stop audio playing
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }

        }
    }

    /**
     * 设置 MediaPlayer 的音量
     */
    public void setMediaPlayerVolume(float volume) {
        // The volume is applied to both channels. Nothing happens when no player exists, for
        // example after stop or after the error callback has cleared it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * The same object is passed to requestAudioFocus and to abandonAudioFocus, so it ties the two
     * calls together. It ignores focus changes, so playback goes on after focus is lost.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Do nothing
                }
            };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String ignored) {
        }
    };
}
