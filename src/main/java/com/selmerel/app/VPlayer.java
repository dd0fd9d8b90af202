/*
 * Plays one media address in a view and keeps a MediaPlayer alive only while a TextureView surface
 * exists: surface creation calls open(), and surface loss or detaching calls release(). open()
 * prepares the player asynchronously, and onPrepared seeks to startAt and starts only if wantPlay
 * is set. The flags prepared, wantPlay and failed decide what a tap does, which overlay is visible
 * and whether the screen stays on. While the view is attached, two posted loops run: awake adjusts
 * the keep-screen-on flag, and tick adds up visible play time that flush() posts as JSON to
 * watchUrl.
 */
package com.selmerel.app;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.json.JSONObject;

// In-app video/audio player: a framework MediaPlayer rendering into a TextureView, with a
// spinner, a big play/retry button and a MediaController driven through MediaPlayerControl.
// Play time is counted while the player is shown and reported to watchUrl.
public final class VPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
    MediaController.MediaPlayerControl {

  // Every live player; weakly held so detached players can be collected.
  public static final Set<VPlayer> ALL = Collections.newSetFromMap(new WeakHashMap<>());

  /**
   * When true, the screen is never kept on and reports say audio instead of video.
   */
  public final boolean audio;
  public final MarkText play;
  public final ProgressBar spin;
  public final TextureView tv;
  public final MediaController mc;

  /**
   * Null whenever no player is open; open() replaces it and release() clears it.
   */
  public MediaPlayer mp;
  public Surface surface;
  public String src;
  public String watchUrl;
  /**
   * Set only in onPrepared and cleared by fail() and release(); it guards every player call that
   * needs a prepared player.
   */
  public boolean prepared;
  /**
   * Records the intent to play; onPrepared starts playback only when this is true.
   */
  public boolean wantPlay;
  public boolean failed;
  // Fetches a fresh media address and hands it (or null) to the callback.
  public Consumer<Consumer<String>> fresh;
  /**
   * Pixel size of the video, zero until onVideoSizeChanged reports it.
   */
  public int vw;
  public int vh;
  /**
   * Passed to seekTo once prepared; refreshed from safePos() when the surface is destroyed or
   * before a retry.
   */
  public int startAt;

  /**
   * Time of the last count() call; zero means there has been no sample yet, so the first call only
   * records the time.
   */
  public long lastTick;
  /**
   * Play time gathered but not yet reported.
   */
  public long playMs;

  // Keeps the screen on while a video plays or is about to play.
  public final Runnable awake = new Runnable() {
    @Override
    public final void run() {
      // Audio never keeps the screen on; video keeps it on while playing or while waiting for
      // the player to be prepared, unless the last attempt failed.
      boolean want = !audio && (playing() || (wantPlay && !failed && !prepared));
      if (getKeepScreenOn() != want) {
        setKeepScreenOn(want);
      }
      // The loop stops after the view detaches; onAttachedToWindow starts it again.
      if (isAttachedToWindow()) {
        postDelayed(this, 2000);
      }
    }
  };

  // Counts play time every 5s and reports it once 30s have gathered.
  public final Runnable tick = new Runnable() {
    @Override
    public final void run() {
      count();
      if (playMs >= 30000) {
        flush();
      }
      // Reposts every time, so only the removeCallbacks in onDetachedFromWindow ends this loop.
      postDelayed(this, 5000);
    }
  };

  /**
   * Plays the inline player's video full screen (DialogClickListener's default branch: screenshots
   * blocked, name watermark, rotate); closing hands the position back to the inline player.
   */
  public static void fullscreen(MainActivity a, VPlayer inline, String label, String watchUrl) {
    new DialogClickListener(a, inline, label, watchUrl, -1).onClick(inline);
  }

  public VPlayer(final MainActivity a, String url, boolean audioOnly, boolean autoplay, int startSec) {
    super(a);
    ALL.add(this);
    src = url;
    audio = audioOnly;
    wantPlay = autoplay;
    startAt = startSec;
    setBackgroundColor(0xFF000000);  // black behind letterboxed video
    tv = new TextureView(a);
    tv.setSurfaceTextureListener(this);
    addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

    spin = new ProgressBar(a);
    // The spinner and the play button start as opposites, depending on autoplay.
    spin.setVisibility(autoplay ? VISIBLE : GONE);
    addView(spin, new LayoutParams(Ui.dp(a, 40), Ui.dp(a, 40), Gravity.CENTER));

    play = Ui.textC(a, "▶", 26, 0xFFFFFFFF, 800);
    play.setGravity(Gravity.CENTER);
    play.setPadding(Ui.dp(a, 4), 0, 0, 0);
    play.setBackground(Ui.rounded(0xCC0E1A2E, Ui.dp(a, 32)));
    play.setVisibility(autoplay ? GONE : VISIBLE);
    addView(play, new LayoutParams(Ui.dp(a, 64), Ui.dp(a, 64), Gravity.CENTER));
    play.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        Ui.tap(v);
        begin();
      }
    });

    mc = new MediaController(a);
    // The controller reads and drives playback only through this view's MediaPlayerControl
    // methods.
    mc.setMediaPlayer(this);
    mc.setAnchorView(this);

    // Tapping the player retries after a failure, toggles the controller while playing,
    // and starts playback otherwise.
    setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        if (failed) {
          retry();
        } else if (prepared && wantPlay) {
          if (mc.isShowing()) {
            mc.hide();
          } else {
            mc.show(3000);
          }
        } else {
          begin();
        }
      }
    });
  }

  @Override
  public final void pause() {
    // Does nothing before preparation, so a controller pause never reaches an unprepared player.
    if (mp != null && prepared) {
      mp.pause();
    }
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    postDelayed(tick, 5000);
    // Removing any queued run first keeps a reattach from starting a second awake loop.
    removeCallbacks(awake);
    postDelayed(awake, 2000);
  }

  @Override
  public final void onDetachedFromWindow() {
    removeCallbacks(tick);
    mc.hide();
    // release() counts and reports play time before dropping the player.
    release();
    super.onDetachedFromWindow();
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture t, int w, int h) {
    // Each new SurfaceTexture gets a new Surface, which an existing player is pointed at.
    surface = new Surface(t);
    if (mp == null) {
      open();
    } else {
      mp.setSurface(surface);
    }
  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture t, int w, int h) {
    // fit() in onSizeChanged already handles the view resize; nothing to do on pure buffer resize here
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture t) {
    // Remember where and whether we were playing, so the next open() resumes there.
    if (mp != null) {
      // The next open() seeks here; wantPlay stays true only if the player was playing or still
      // preparing, and had not failed.
      startAt = safePos();
      wantPlay = wantPlay && !failed && (!prepared || mp.isPlaying());
    }
    release();
    if (surface != null) {
      surface.release();
      surface = null;
    }
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture t) {
  }

  @Override
  public final int getBufferPercentage() {
    return 0;
  }

  @Override
  public final int getAudioSessionId() {
    return mp != null ? mp.getAudioSessionId() : 0;
  }

  @Override
  public final void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    // Deferred so the new size is laid out before fitting the video to it.
    post(() -> fit());
  }

  @Override
  public final void onWindowVisibilityChanged(int vis) {
    super.onWindowVisibilityChanged(vis);
    // When the window goes out of view during playback, time up to now is counted first, then
    // playback pauses and the total is reported.
    if (vis != VISIBLE && mp != null && prepared && mp.isPlaying()) {
      count();
      pause();
      wantPlay = false;
      play.setText("▶");
      play.setVisibility(VISIBLE);
      flush();
    }
  }

  @Override
  public final void start() {
    // The controller's play goes through begin(), so the overlay and screen state stay consistent.
    begin();
  }

  @Override
  public final int getCurrentPosition() {
    return mp != null && prepared ? safePos() : 0;
  }

  @Override
  public final int getDuration() {
    return mp != null && prepared ? mp.getDuration() : 0;
  }

  @Override
  public final boolean isPlaying() {
    return playing();
  }

  @Override
  public final void seekTo(int pos) {
    if (mp != null && prepared) {
      mp.seekTo(pos);
    }
  }

  @Override
  public final boolean canPause() {
    return true;
  }

  @Override
  public final boolean canSeekBackward() {
    return true;
  }

  @Override
  public final boolean canSeekForward() {
    return true;
  }

  /**
   * Starts at once if prepared; otherwise it shows the spinner and onPrepared starts playback
   * because wantPlay is now set. With no surface yet, onSurfaceTextureAvailable opens the player
   * later.
   */
  public final void begin() {
    wantPlay = true;
    if (!audio) {
      setKeepScreenOn(true);
    }
    play.setVisibility(GONE);
    if (prepared && mp != null) {
      mp.start();
      mc.show(2500);
    } else {
      spin.setVisibility(VISIBLE);
    }
    if (mp == null && surface != null) {
      open();
    }
  }

  public final void count() {
    long now = SystemClock.elapsedRealtime();
    // Counts only while playing and shown. With ticks 5s apart, each adds 5000, but a 40s gap adds
    // only 10000.
    if (lastTick > 0 && playing() && this.isShown()) {
      playMs += Math.min(now - lastTick, 10000); // cap any single gap at 10s
    }
    lastTick = now;
  }

  public final boolean playing() {
    return mp != null && prepared && mp.isPlaying();
  }

  /**
   * Falls back to startAt when there is no player or the position query throws.
   */
  public final int safePos() {
    try {
      return mp != null ? mp.getCurrentPosition() : startAt;
    } catch (Exception e) {
      return startAt;
    }
  }

  // Turns the play button into a retry button and tells the user.
  public final void fail() {
    failed = true;
    prepared = false;
    spin.setVisibility(GONE);
    play.setText("↻");
    play.setVisibility(VISIBLE);
    // The play button's click listener is replaced so it retries while failed instead of calling
    // begin().
    play.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        Ui.tap(v);
        if (failed) {
          retry();
        } else {
          begin();
        }
      }
    });
    Toast.makeText(getContext(),
        Ui.t(getContext(),
            "The video could not play. Check your internet and tap ↻ to try again.",
            "भिडियो चलेन। इन्टरनेट जाँचेर ↻ थिच्नुहोस्।"),
        Toast.LENGTH_LONG).show();
  }

  public final void fit() {
    // Called on both view resize and video resize, so whichever size arrives last applies the fit.
    if (vw <= 0 || vh <= 0 || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    // The view 1080x1920 and the video 1280x720 give s = min(0.84375, 2.67) = 0.84375, so the
    // video is shown centred at 1080x608.
    float s = Math.min((float) getWidth() / vw, (float) getHeight() / vh);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
    lp.width = Math.round(vw * s);
    lp.height = Math.round(vh * s);
    lp.gravity = Gravity.CENTER;
    tv.setLayoutParams(lp);
  }

  public final void flush() {
    int sec = (int) (playMs / 1000);
    // Without watchUrl nothing is sent and playMs keeps growing.
    if (watchUrl == null || sec < 1) {
      return;
    }
    // For example, 31500 ms reports 31 seconds and keeps 500. Time above the 600-second cap is
    // dropped, because playMs has already been reduced by the full amount.
    playMs -= sec * 1000L;    // keep the sub-second remainder for the next window
    try {
      JSONObject b = new JSONObject()
          .put("kind", audio ? "audio" : "video")
          .put("seconds", Math.min(sec, 600))
          .put("position_sec", safePos() / 1000)
          .put("duration_sec", mp != null && prepared ? mp.getDuration() / 1000 : 0);
      // The response is ignored.
      Net.postJson(watchUrl, b, r -> {});
    } catch (Exception e) {
      // A ping is never worth a crash
    }
  }

  public final void open() {
    try {
      // Callers release any previous player first; release() and retryNow() do so.
      mp = new MediaPlayer();
      HashMap<String, String> hdrs = new HashMap<>();
      if (Net.ownHost(src)) {
        // Our own server gets the WebView's cookies and the app marker header.
        hdrs.put("X-FEEN-App", "1");
        String ck = CookieManager.getInstance().getCookie(src);
        if (ck != null) {
          hdrs.put("Cookie", ck);
        }
      }
      mp.setDataSource(getContext(), Uri.parse(src), hdrs);
      mp.setSurface(surface);
      mp.setScreenOnWhilePlaying(true);
      mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public final void onPrepared(MediaPlayer mp) {
          prepared = true;
          // Seeks before start so playback resumes at the saved point.
          if (startAt > 0) {
            mp.seekTo(startAt);
          }
          // Without wantPlay the player stays prepared but idle, and begin() later calls start on
          // it directly.
          if (wantPlay) {
            spin.setVisibility(GONE);
            mp.start();
            mc.show(2500);
          }
        }
      });
      mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
          vw = w;
          vh = h;
          fit();
        }
      });
      mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
        @Override
        public final boolean onInfo(MediaPlayer mp, int what, int extra) {
          if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            spin.setVisibility(VISIBLE);
          } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
              || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            spin.setVisibility(GONE);
          }
          return false;
        }
      });
      mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(MediaPlayer mp, int w, int e) {
          fail();
          // Returning true marks the error as handled, so the completion listener is not called
          // for it.
          return true;
        }
      });
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
          // The player stays prepared; unless fail() replaced the listener, tapping runs begin(),
          // which calls start again.
          play.setText("↻");
          play.setVisibility(VISIBLE);
          wantPlay = false;
        }
      });
      mp.prepareAsync();
    } catch (Exception e) {
      fail();
    }
  }

  public final void release() {
    // Counting and flushing come first, while the player can still give a position and duration
    // for the report.
    count();
    flush();
    if (mp != null) {
      try {
        mp.reset();
        mp.release();
      } catch (Exception e) {
        // ignore teardown errors
      }
      mp = null;
    }
    prepared = false;
  }

  /**
   * Without a failure, or without a fresh-address supplier, it retries the current address at
   * once.
   */
  public final void retry() {
    if (!failed) {
      retryNow();
      return;
    }
    if (fresh == null) {
      retryNow();
      return;
    }
    failed = false;
    // A position of zero keeps the earlier startAt rather than rewinding to the start.
    int pos = safePos();
    if (pos > 0) {
      startAt = pos;
    }
    play.setVisibility(GONE);
    spin.setVisibility(VISIBLE);
    // Ask for a fresh address; without one, retry the old address.
    fresh.accept(url -> {
      if (url != null) {
        src = url;
      }
      retryNow();
    });
  }

  public final void retryNow() {
    failed = false;
    // Clears any failed player before opening a new one; if there is no surface yet, opening waits
    // for onSurfaceTextureAvailable.
    release();
    wantPlay = true;
    play.setVisibility(GONE);
    spin.setVisibility(VISIBLE);
    if (surface != null) {
      open();
    }
  }
}
