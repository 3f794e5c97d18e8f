// Stand-in for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib): the playing core.
// setUp(url, ...) plays the url through JCMediaManager.instance().mediaPlayer (a real
// android.media.MediaPlayer, prepareAsync) and tells onMoment(..) what the player really did; the
// start button starts, pauses and resumes, the full-screen button moves the player over the whole
// window and back. Child views are built in code.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Plays one url at a time through the MediaPlayer kept in JCMediaManager, which prepare replaces
 * on each start, and mirrors the player's state in currentState and the start button. Off wifi,
 * prepare returns with a toast unless b allows it (true by default) or the user clicked start, and
 * it shows a tip toast while a is true. It then requests transient audio focus and prepares
 * asynchronously, so playing begins in onPrepared. The player callbacks move currentState between
 * preparing, playing, buffering, paused, complete and error, and report each change to onMoment by
 * a letter. The progress task, started by e and stopped by F, reposts itself every 300 ms only
 * while playing or buffering, and completion and error stop it too. startFullscreen detaches the
 * view and keeps its parent, index and layout params, adds it to the activity's content view and
 * sets the d_3 orientation. quitFullscreen uses those kept values to put the view back.
 */
public abstract class JCVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** The orientation (ActivityInfo.SCREEN_ORIENTATION_*) the activity takes in full screen. */
    public static int d_3 = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    /** Given to the audio focus request when playing starts; a lasting loss pauses the video. */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            MediaPlayer mediaPlayer = JCMediaManager.instance().mediaPlayer;
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    };

    private static JCVideoPlayer fullscreenPlayer;

    public int currentState = -1;
    public String url = "";
    public ImageView startButton;
    public ImageView fullscreenButton;
    public ProgressBar bottomProgressBar;
    protected boolean isBg;
    private boolean playWithoutWifi = true;
    private boolean tipWithoutWifi = true;
    private SurfaceHolder surfaceHolder;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalOrientation;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mediaPlayer = JCMediaManager.instance().mediaPlayer;
            if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
                bottomProgressBar.setMax(Math.max(mediaPlayer.getDuration(), 0));
                bottomProgressBar.setProgress(getCurrentPositionWhenPlaying());
                handler.postDelayed(this, 300);
            }
        }
    };

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp = (int) getResources().getDisplayMetrics().density;
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (JCMediaManager.instance().mediaPlayer != null) {
                    JCMediaManager.instance().mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (JCMediaManager.instance().mediaPlayer != null) {
                    JCMediaManager.instance().mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 4 * dp, Gravity.BOTTOM));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickStart();
            }
        });
        addView(startButton, new LayoutParams(48 * dp, 48 * dp, Gravity.CENTER));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fullscreenPlayer == JCVideoPlayer.this) {
                    quitFullscreen();
                } else {
                    startFullscreen();
                }
            }
        });
        addView(fullscreenButton, new LayoutParams(36 * dp, 36 * dp, Gravity.BOTTOM | Gravity.RIGHT));
    }

    /**
     * Told what the player did, by the letter of the JCVideoPlayerStandard.b_2 method meant: c
     * preparing, d playing, e paused by the user, f/g full screen on/off, h error, i resumed, j stall
     * begins, k finished, l stall ends.
     */
    protected void onMoment(char moment) {
    }

    /** Sets the video and starts playing it (off wifi only when allowed by b(true)). */
    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        prepare(false);
        return true;
    }

    /** a(true): a tip is shown when playing starts off wifi. */
    public void a(boolean tipWithoutWifi) {
        this.tipWithoutWifi = tipWithoutWifi;
    }

    /** b(true): playing starts by itself off wifi too; else only on a click of start. */
    public void b(boolean playWithoutWifi) {
        this.playWithoutWifi = playWithoutWifi;
    }

    public void setIsBg(boolean isBg) {
        this.isBg = isBg;
    }

    private void prepare(boolean byUser) {
        NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
            if (!playWithoutWifi && !byUser) {
                Toast.makeText(getContext(), "当前非WiFi网络，点击播放", Toast.LENGTH_SHORT).show();
                return;
            }
            if (tipWithoutWifi) {
                Toast.makeText(getContext(), "当前非WiFi网络，正在使用流量播放", Toast.LENGTH_SHORT).show();
            }
        }
        JCMediaManager.instance().release();
        MediaPlayer mediaPlayer = new MediaPlayer();
        JCMediaManager.instance().mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        setUiWitStateAndScreen(CURRENT_STATE_PREPARING);
        onMoment('c');
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void clickStart() {
        MediaPlayer mediaPlayer = JCMediaManager.instance().mediaPlayer;
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mediaPlayer.pause();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
            onMoment('e');
        } else if (currentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
            onMoment('i');
        } else if (currentState != CURRENT_STATE_PREPARING) {
            prepare(true);
        }
    }

    /** While in the background (setIsBg(true)) a prepared video is started and held paused. */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        onMoment('d');
        if (isBg) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && currentState == CURRENT_STATE_PLAYING) {
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING_BUFFERING_START);
            onMoment('j');
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
            onMoment('l');
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
        F();
        onMoment('k');
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        setUiWitStateAndScreen(CURRENT_STATE_ERROR);
        F();
        onMoment('h');
        return true;
    }

    /** Sets the state and shows it: the start button shows play or pause, hidden while loading. */
    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == CURRENT_STATE_PREPARING || state == CURRENT_STATE_PLAYING_BUFFERING_START ? INVISIBLE : VISIBLE);
    }

    public int getCurrentPositionWhenPlaying() {
        MediaPlayer mediaPlayer = JCMediaManager.instance().mediaPlayer;
        if (mediaPlayer == null || (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PAUSE
                && currentState != CURRENT_STATE_PLAYING_BUFFERING_START)) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /** Starts the progress timer: the bottom bar follows the position while playing. */
    public void e() {
        F();
        handler.post(progressTask);
    }

    /** Stops the progress timer. */
    public void F() {
        handler.removeCallbacks(progressTask);
    }

    public void startFullscreen() {
        Activity activity = activity();
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        normalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(d_3);
        fullscreenPlayer = this;
        onMoment('f');
    }

    public void quitFullscreen() {
        fullscreenPlayer = null;
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        activity().setRequestedOrientation(normalOrientation);
        onMoment('g');
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** Back pressed: leaves full screen and returns true, or returns false when not in full screen. */
    public static boolean s() {
        if (fullscreenPlayer == null) {
            return false;
        }
        fullscreenPlayer.quitFullscreen();
        return true;
    }

    /** Drops the video being played and any full screen, for a new start. */
    public static void clearState() {
        JCMediaManager.instance().release();
        fullscreenPlayer = null;
    }
}
