/*
 * Loads one camera shutter clip into a SoundPool when constructed and plays it on request. A
 * system feature check stored in mbCmccVersion picks the audio stream. When mbCmccVersion is
 * false, the clip plays only in normal ringer mode. destory releases the pool and nulls the map,
 * so any later playSound does nothing.
 */
package com.oppo.widget.moodalbum.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.oppo.widget.moodalbum.R;

import java.util.HashMap;

public class OppoPlaySound {

    private static final String TAG = "OppoPlaySound";
    public static String ON = "on";
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context mContext;
    private HashMap<Integer, Integer> mSoundPoolMap = null;
    private boolean mbCmccVersion = false;

    public OppoPlaySound(Context context) {
        mbCmccVersion = context.getPackageManager().hasSystemFeature(
                "oppo.cmcc.test");
        if (mbCmccVersion) {
            // Up to 10 streams at once; when the feature is present, stream type 7 is used instead
            // of STREAM_MUSIC.
            mSoundPool = new SoundPool(10, 7, 1);
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        mContext = context;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        loadCameraSound();
    }

    /**
     * Loads only once. SoundPool loading is asynchronous, so a play called right after
     * construction may be silent.
     */
    public void loadCameraSound() {
        if (mSoundPoolMap == null) {
            // key 0: shutter sound
            mSoundPoolMap = new HashMap<Integer, Integer>();
            // The stored value is the sound ID that SoundPool returns, which playSound passes back
            // to it.
            mSoundPoolMap.put(0, mSoundPool.load(mContext, R.raw.camera_shutter, 0));
        }
    }

    /**
     * Falls back to normal mode once destory has nulled the manager.
     */
    public int getRingerMode() {
        return mAudioManager != null ? mAudioManager.getRingerMode()
                : AudioManager.RINGER_MODE_NORMAL;
    }

    public void playSound() {
        if (mbCmccVersion) {
            if (null != mSoundPoolMap) {
                // Full left and right volume, priority 0, no loop, normal rate.
                mSoundPool.play(mSoundPoolMap.get(0), 1.0f, 1.0f, 0, 0, 1.0f);
            }
        } else {
            // camera sound is only played in normal ringer mode
            if (null != mSoundPoolMap) {
                if (getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    mSoundPool.play(mSoundPoolMap.get(0), 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        }

    }

    public void destory() {
        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
            mSoundPoolMap = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mAudioManager = null;
    }

}
