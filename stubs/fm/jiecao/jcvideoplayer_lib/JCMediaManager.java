// Stand-in for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib): holds the one
// android.media.MediaPlayer the players share.
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;

public class JCMediaManager {

    private static JCMediaManager instance;

    /** The player of the video being played; null when none. */
    public MediaPlayer mediaPlayer;

    public static synchronized JCMediaManager instance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
