// Stand-in for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib): the standard player
// view over JCVideoPlayer, with a cover image, a loading wheel and a top back area,
// reporting what the player does to its b_2 listener.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    /** Hears what the player does. */
    public interface b_2 {
        /** Preparing (loading) the video. */
        void c();
        /** Playing started. */
        void d();
        /** Paused by the user. */
        void e();
        /** Full screen on. */
        void f();
        /** Full screen off. */
        void g();
        /** Playing failed. */
        void h();
        /** Resumed by the user. */
        void i();
        /** A stall (buffering) begins. */
        void j();
        /** Played to the end. */
        void k();
        /** A stall ends. */
        void l();
    }

    public ImageView coverView;
    public LinearLayout backArea;
    public ProgressBar loadingProgressBar;
    private b_2 listener;
    private boolean isShowAd;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp = (int) getResources().getDisplayMetrics().density;
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startButton.performClick();
            }
        });
        addView(coverView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(INVISIBLE);
        addView(loadingProgressBar, new LayoutParams(48 * dp, 48 * dp, Gravity.CENTER));
        backArea = new LinearLayout(context);
        backArea.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("\u2039");
        back.setTextColor(Color.WHITE);
        back.setTextSize(24);
        back.setPadding(12 * dp, 0, 12 * dp, 0);
        backArea.addView(back);
        addView(backArea, new LayoutParams(LayoutParams.MATCH_PARENT, 48 * dp, Gravity.TOP));
    }

    public void setJCVIideoListener(b_2 listener) {
        this.listener = listener;
    }

    /** setIsShowAd(true): the moments an ad can be shown at (c, e, j, k) reach the listener too. */
    public void setIsShowAd(boolean isShowAd) {
        this.isShowAd = isShowAd;
    }

    /** The cover shows until the video plays; the wheel while loading. */
    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        coverView.setVisibility(state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_ERROR ? VISIBLE : INVISIBLE);
        loadingProgressBar.setVisibility(state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_PLAYING_BUFFERING_START ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMoment(char moment) {
        if (listener == null || (!isShowAd && "cejk".indexOf(moment) >= 0)) {
            return;
        }
        switch (moment) {
            case 'c': listener.c(); break;
            case 'd': listener.d(); break;
            case 'e': listener.e(); break;
            case 'f': listener.f(); break;
            case 'g': listener.g(); break;
            case 'h': listener.h(); break;
            case 'i': listener.i(); break;
            case 'j': listener.j(); break;
            case 'k': listener.k(); break;
            default: listener.l(); break;
        }
    }
}
