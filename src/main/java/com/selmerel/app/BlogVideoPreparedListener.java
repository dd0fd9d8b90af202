/*
 * When the media is prepared, it sets playback to loop, hides the progress bar and starts the
 * VideoView. The value 8 is View.GONE, so the bar also gives up its layout space.
 */
package com.selmerel.app;

import android.view.View;
import android.media.MediaPlayer;
import android.widget.ProgressBar;
import android.widget.VideoView;

public final class BlogVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ProgressBar f$0;
    public final VideoView f$1;

    public BlogVideoPreparedListener(ProgressBar progressBar, VideoView videoView) {
        this.f$0 = progressBar;
        this.f$1 = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        this.f$0.setVisibility(View.GONE);
        this.f$1.start();
    }
}
