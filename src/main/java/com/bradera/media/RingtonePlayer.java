/*
 * Plays notification sounds and a short vibration for chat, pool, friend-status and own-status
 * events, each on a newly started thread so the caller never blocks. The four sound methods differ
 * only in the preference keys they pass to getRingtoneFromSettings. That method reads an enable
 * flag and a ringtone URI string from CatfishService's shared preferences and turns them into a
 * Ringtone. Each sound thread plays on the notification stream, polls until playback ends, then
 * stops the ringtone. vibrate starts a repeating pattern and cancels it after one second.
 */
package com.bradera.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;

public class RingtonePlayer {

    private static final String TAG = "RingtonePlayer";

    /**
     * Durations in milliseconds, starting with the delay before the first buzz: wait 200, buzz
     * 300, wait 200, buzz 300. One cycle therefore lasts 1000 ms, which matches the one-second
     * wait in vibrate.
     */
    private static final long[] sVibratePattern = new long[]{
            200, 300, 200, 300
    };

    /**
     * Returns null when the category is disabled, the preference is unset or getRingtone throws.
     * Synchronized on the class,
     * so lookups from concurrent play threads run one at a time.
     */
    private static synchronized Ringtone getRingtoneFromSettings(Context context,
                                                                 String settingKey, String valueKey) {
        Ringtone mRingtone = null;
        // The enable flag defaults to true, so a missing key counts as enabled; only an explicit
        // false skips the lookup.
        if (!CatfishService.getCatfishPreferences().getBoolean(settingKey, true)) {
            return mRingtone;
        }
        String selectedringtone = CatfishService.getCatfishPreferences()
                .getString(valueKey, null);
        // An unset ringtone choice returns null and plays nothing; the default sound is used only
        // when parsing fails.
        if (selectedringtone == null) {
            Log.e(TAG, "Fail to get preference data");
        } else {

            Uri ringtoneURI = null;

            try {
                // If parsing throws, the system default notification sound URI is used instead.
                ringtoneURI = Uri.parse(selectedringtone);
            } catch (Exception e) {
                ringtoneURI = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            try {
                mRingtone = RingtoneManager.getRingtone(context,
                        ringtoneURI);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
                return mRingtone;
            }

            Log.d(TAG, "Ringtone is available...");
        }
        return mRingtone;
    }

    /**
     * Plays the chat ringtone chosen in settings on a background thread and returns immediately.
     * Nothing plays if the chat sound is disabled or unset, or if the notification volume is zero.
     */
    public static void play(final Context context) {
        Thread playsound = new Thread(new Runnable() {

            @Override
            public void run() {

                Ringtone mRingtone = getRingtoneFromSettings(context,
                        "enable_chat_ringtone", "select_chat_ringtone");
                if (mRingtone != null) {

                    AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);

                    // A notification volume of zero is treated as silent, so the ringtone is
                    // neither played nor stopped.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                        try {
                            // Setting the stream before play makes the sound follow the same
                            // notification volume that was just checked.
                            mRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                            mRingtone.play();
                        } catch (Exception e) {
                            // If setup or play throws, the thread ends here and skips the stop
                            // call below.
                            return;
                        }

                        // Polls every 300 ms until playback finishes, so the thread stays alive
                        // for the length of the sound.
                        while (mRingtone.isPlaying()) {
                            // wait needs the monitor of the object it is called on. Here that
                            // object is the anonymous Runnable, which nothing notifies, so each
                            // wait acts as a 300 ms sleep.
                            synchronized (this) {
                                try {
                                    wait(300);
                                } catch (InterruptedException e) {
                                    // An interrupt ends polling early, and the stop below then
                                    // cuts the sound off.
                                    break;
                                }
                            }
                        }

                        try {
                            // Exceptions from stop are ignored because playback has already ended
                            // or the thread is exiting.
                            mRingtone.stop();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        playsound.start();
    }

    /**
     * Same flow as play, driven by the pool ringtone preference keys.
     */
    public static void playPool(final Context context) {
        Thread poolsound = new Thread(new Runnable() {

            @Override
            public void run() {
                Ringtone mRingtone = getRingtoneFromSettings(context,
                        "enable_pool_ringtone", "select_pool_ringtone");
                if (mRingtone != null) {

                    AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);

                    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                        try {
                            mRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                            mRingtone.play();
                        } catch (Exception e) {
                            return;
                        }

                        while (mRingtone.isPlaying()) {
                            synchronized (this) {
                                try {
                                    wait(300);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }

                        try {
                            mRingtone.stop();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        poolsound.start();
    }

    /**
     * Same flow as play, driven by the friend-status ringtone preference keys.
     */
    public static void playFriendStatus(final Context context) {
        Thread statusSound = new Thread(new Runnable() {

            @Override
            public void run() {
                Ringtone mRingtone = getRingtoneFromSettings(context,
                        "enable_friend_status_ringtone", "select_friend_status_ringtone");
                if (mRingtone != null) {

                    AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);

                    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                        try {
                            mRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                            mRingtone.play();
                        } catch (Exception e) {
                            return;
                        }

                        while (mRingtone.isPlaying()) {
                            synchronized (this) {
                                try {
                                    wait(300);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }

                        try {
                            mRingtone.stop();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        statusSound.start();
    }

    /**
     * Same flow as play, driven by the own-status ringtone keys, with an extra debug log of the
     * ringtone found.
     */
    public static void playMyStatus(final Context context) {
        Thread statusSound = new Thread(new Runnable() {

            @Override
            public void run() {
                Ringtone mRingtone = getRingtoneFromSettings(context,
                        "enable_status_ringtone", "select_status_ringtone");
                if (mRingtone != null) {
                    Log.d(TAG, "play my status ringtone with ringtone : " + mRingtone.toString());
                    AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);

                    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                        try {
                            mRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                            mRingtone.play();
                        } catch (Exception e) {
                            return;
                        }

                        while (mRingtone.isPlaying()) {
                            synchronized (this) {
                                try {
                                    wait(300);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }

                        try {
                            mRingtone.stop();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        statusSound.start();
    }

    /**
     * Vibrates with sVibratePattern for about one second on a background thread. Unlike the sound
     * methods, it checks no preference and no volume.
     */
    public static void vibrate(final Context context) {
        Thread playviberate = new Thread(new Runnable() {

            @Override
            public void run() {

                Vibrator mVibrator = null;
                try {
                    mVibrator = (Vibrator) context
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // A repeat index of 0 loops the whole pattern until it is cancelled, which is
                    // why the timed cancel below is required.
                    mVibrator.vibrate(sVibratePattern, 0);

                } catch (Exception e) {
                    // If getSystemService or vibrate fails, a cancel is attempted. When mVibrator
                    // is still null, the resulting exception is swallowed by the inner catch.
                    try {
                        mVibrator.cancel();
                    } catch (Exception ex) {
                    }
                    return;
                }

                // the pattern repeats, so stop it after a second
                synchronized (this) {
                    try {
                        // A timed wait on the Runnable's own monitor. An interrupt only ends it
                        // early, and the vibration is cancelled either way.
                        wait(1000);
                    } catch (InterruptedException e) {
                    }
                }

                try {
                    mVibrator.cancel();
                } catch (Exception e) {
                }
            }
        });
        playviberate.start();
    }
}
