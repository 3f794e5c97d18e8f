/*
 * Extends the library's standard player so that a transient loss of audio focus pauses the shared
 * media player, while every other focus change is forwarded to an earlier captured listener. The
 * static pausedByUser flag ties the UI state hook to the static helpers: it is set when the UI
 * reaches the pause state and cleared when pauseVideo pauses playback, and resumeVideo restarts
 * playback only while it is false.
 */
package com.selnovan.thumei.Player;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;

import com.selnovan.thumei.util.PrefsHelper;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class DuskyStandardVideoPlayer extends JCVideoPlayerStandard {
    /**
     * Static and assigned only once, by the first player built, so every later instance forwards
     * to that same listener.
     */
    private static AudioManager.OnAudioFocusChangeListener previousFocusListener ;
    public static boolean pausedByUser =false;
    public DuskyStandardVideoPlayer(Context context) {
        this(context,null);
    }
    public DuskyStandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        b(PrefsHelper.isNoWifi());
        a(PrefsHelper.isNoWifiTip());
        // Read before the field is replaced below, so it holds the listener that was there first.
        if(previousFocusListener==null) {
            previousFocusListener = onAudioFocusChangeListener;
        }
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        pauseVideo();
                        Log.d("JieCaoVideoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT ["
                                + this.hashCode() + "]");
                        break;
                    default:
                        previousFocusListener.onAudioFocusChange(focusChange);
                        break;
                }
            }

        };



    }

    /**
     * Checks currentState after the library has updated it, not the argument, and marks a pause
     * shown in the UI as the user's.
     */
    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        switch (currentState) {
            case CURRENT_STATE_PAUSE:
                pausedByUser=true;
                break;
            default:
                break;
        }
    }




    /**
     * Pauses only a player that exists and is playing; clearing the flag afterwards lets a later
     * resumeVideo restart it.
     */
    public static void pauseVideo(){
        try {
            if(JCMediaManager.instance().mediaPlayer!=null&&JCMediaManager.instance().mediaPlayer.isPlaying()) {
                JCMediaManager.instance().mediaPlayer.pause();
                DuskyStandardVideoPlayer.pausedByUser=false;
            }


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * After pauseVideo the flag is false and playback restarts; after a pause shown in the UI it
     * is true and nothing happens.
     */
    public static void resumeVideo(){
        Log.i("guangg","resumeVideo:"+DuskyStandardVideoPlayer.pausedByUser);

        try {
            if(JCMediaManager.instance().mediaPlayer==null){
                Log.i("guangg","resumeVideo:null");
            }else{
                Log.i("guangg","resumeVideo:isplaying:"+JCMediaManager.instance().mediaPlayer.isPlaying());
            }

            if(JCMediaManager.instance().mediaPlayer!=null&&!JCMediaManager.instance().mediaPlayer.isPlaying()&&!DuskyStandardVideoPlayer.pausedByUser) {
                Log.i("guangg","resumeVideo success");
                JCMediaManager.instance().mediaPlayer.start();

            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            if(e!=null){
                Log.i("guangg",e.toString());
            }
        }
    }
}
