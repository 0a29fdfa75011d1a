/*
 * Plays a live audio stream with ExoPlayer and shows the programme that is airing now, plus up to
 * five later ones, taken from a programme-guide endpoint fetched through Volley. onCreateView
 * inflates a phone or TV layout and shows placeholder text. onStart builds the player and starts
 * two loops on the main thread: a one-second elapsed-time ticker and a one-minute guide reload.
 * onStop cancels both loops, cancels tagged requests and releases the player. applyEpgResponse
 * picks a channel and a programme, then stores its start and end in fields that updateElapsedUi
 * reads, and rebuilds the up-next rows. Clicks and player events all end in updateUi, which sets
 * the button label.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAudioFragment extends Fragment {

  private static final String STREAM_URL =
      "https://stream.broadcaster.example/live";
  private static final String EPG_URL =
      "https://api.broadcaster.example/v1/epg/audio";
  private static final String API_HOST =
      "https://api.broadcaster.example";
  private static final int UP_NEXT_MAX = 5;
  /**
   * Every guide request carries this tag, so stopEpgUpdates can cancel pending ones and their
   * listeners do not run after onStop.
   */
  private static final String VOLLEY_TAG = "LiveAudioFragmentEpg";

  private Button playPauseButton;
  private ImageView showImage;
  private TextView showTitle;
  private TextView showDescription;
  private TextView showElapsed;
  private LinearLayout upNextContainer;

  private AMIApplication application;
  private SimpleExoPlayer player;
  /**
   * Bound to the main looper, so the ticker and refresher runnables run on the UI thread and may
   * touch views directly.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Runnable elapsedTicker;
  private Runnable epgRefresher;
  /**
   * Only applyEpgResponse sets currentStart and currentEnd, and updateElapsedUi reads them. While
   * currentStart is null, the ticker leaves the placeholder time text unchanged.
   */
  private Instant currentStart;
  private Instant currentEnd;

  public static LiveAudioFragment newInstance() {
    return new LiveAudioFragment();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    // When the host application is not an AMIApplication, application stays null. The phone layout
    // is then used and no guide request is made.
    if (getActivity() != null && getActivity().getApplication() instanceof AMIApplication) {
      this.application = (AMIApplication) getActivity().getApplication();
    }

    int layoutId = R.layout.fragment_live_audio;
    if (this.application != null && this.application.checkIfTV()) {
      layoutId = R.layout.fragment_live_audio_tv;
    }

    View root = inflater.inflate(layoutId, container, false);

    playPauseButton = root.findViewById(R.id.livePlayPauseButton);
    showImage = root.findViewById(R.id.liveShowImage);
    showTitle = root.findViewById(R.id.liveShowTitle);
    showDescription = root.findViewById(R.id.liveShowDescription);
    showElapsed = root.findViewById(R.id.liveShowElapsed);
    upNextContainer = root.findViewById(R.id.liveUpNextContainer);

    playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPlayPauseClicked();
      }
    });

    if (showTitle != null) {
      showTitle.setText(R.string.LIVE_EPG_LOADING);
    }
    if (showDescription != null) {
      showDescription.setText("");
    }
    if (showElapsed != null) {
      showElapsed.setText("00:00:00 / 00:00:00");
    }
    // An empty list clears any rows left in the up-next container.
    setUpNextItems(new ArrayList<EpgItem>());

    // If no player exists yet, this shows the play label.
    updateUi();
    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The application reference is read again here because fetchAndShowCurrentEpg does nothing
    // while it is null.
    if (getActivity() != null && getActivity().getApplication() instanceof AMIApplication) {
      this.application = (AMIApplication) getActivity().getApplication();
    }
    // The player is prepared but not started; playback begins only from a click. While it buffers,
    // the button shows the loading label.
    ensurePlayer();
    startEpgUpdates();
    updateUi();
  }

  @Override
  public void onStop() {
    super.onStop();
    stopEpgUpdates();
    // The player is released on every stop, and the next onStart builds and prepares a new one.
    releasePlayer();
  }

  private void onPlayPauseClicked() {
    // This builds the player if a click comes before onStart. ensurePlayer can still leave it null
    // when there is no context, hence the check below.
    ensurePlayer();
    if (player == null) {
      return;
    }
    if (player.isPlaying()) {
      player.pause();
    } else {
      player.play();
    }
    updateUi();
  }

  private void ensurePlayer() {
    if (player != null) {
      return;
    }
    // getContext is null while the fragment is detached. No player is built then.
    if (getContext() == null) {
      return;
    }
    player = new SimpleExoPlayer.Builder(getContext()).build();
    // All three callbacks only relabel the button. After an error isPlaying is false, so the play
    // label shows.
    player.addListener(new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(int playbackState) {
        updateUi();
      }

      @Override
      public void onIsPlayingChanged(boolean isPlaying) {
        updateUi();
      }

      @Override
      public void onPlayerError(@NonNull ExoPlaybackException error) {
        updateUi();
      }
    });
    MediaItem item = MediaItem.fromUri(STREAM_URL);
    player.setMediaItem(item);
    player.prepare();
  }

  private void startEpgUpdates() {
    // The first fetch happens immediately; the refresher below waits a full minute before its
    // first run.
    fetchAndShowCurrentEpg();

    // Refreshes the elapsed/total time label every second.
    if (elapsedTicker == null) {
      elapsedTicker = new Runnable() {
        @Override
        public void run() {
          updateElapsedUi();
          handler.postDelayed(this, 1000);
        }
      };
    }
    // Removing before posting keeps repeated onStart calls from stacking a second loop, which
    // would make the label tick twice a second.
    handler.removeCallbacks(elapsedTicker);
    handler.post(elapsedTicker);

    // Reloads the programme guide every minute.
    if (epgRefresher == null) {
      epgRefresher = new Runnable() {
        @Override
        public void run() {
          fetchAndShowCurrentEpg();
          handler.postDelayed(this, 60_000);
        }
      };
    }
    handler.removeCallbacks(epgRefresher);
    handler.postDelayed(epgRefresher, 60_000);
  }

  private void stopEpgUpdates() {
    if (elapsedTicker != null) {
      handler.removeCallbacks(elapsedTicker);
    }
    if (epgRefresher != null) {
      handler.removeCallbacks(epgRefresher);
    }
    if (application != null && application.getRequestQueue() != null) {
      application.getRequestQueue().cancelAll(VOLLEY_TAG);
    }
  }

  private void fetchAndShowCurrentEpg() {
    // Without the application there is no request queue, so the title keeps its loading text.
    if (application == null) {
      return;
    }

    StringRequest req = new StringRequest(Request.Method.GET, EPG_URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            applyEpgResponse(response);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // On a network error only the title changes. The previous programme times, description
            // and rows stay in place.
            if (showTitle != null) {
              showTitle.setText(R.string.LIVE_EPG_ERROR);
            }
          }
        });
    req.setTag(VOLLEY_TAG);
    application.getRequestQueue().add(req);
  }

  private void applyEpgResponse(String response) {
    try {
      // The response is expected to be an array of channel objects, each with a "title" and a
      // "programs" array.
      JSONArray arr = new JSONArray(response);
      JSONArray programs = null;
      for (int i = 0; i < arr.length(); i++) {
        JSONObject o = arr.optJSONObject(i);
        // The channel title is matched ignoring case, and the first match wins.
        if (o != null && "AMI-audio".equalsIgnoreCase(o.optString("title", ""))) {
          programs = o.optJSONArray("programs");
          break;
        }
      }
      // Fall back to the first channel when no matching title is found.
      if (programs == null && arr.length() > 0) {
        JSONObject o = arr.optJSONObject(0);
        if (o != null) {
          programs = o.optJSONArray("programs");
        }
      }
      // This covers an empty array, or a chosen channel with no "programs" array.
      if (programs == null) {
        if (showTitle != null) {
          showTitle.setText(R.string.LIVE_EPG_ERROR);
        }
        if (showDescription != null) {
          showDescription.setText("");
        }
        setUpNextItems(new ArrayList<EpgItem>());
        return;
      }

      // now is captured once, so every comparison below uses the same moment.
      Instant now = Instant.now();
      JSONObject best = null;
      Instant bestStart = null;
      Instant bestEnd = null;

      for (int i = 0; i < programs.length(); i++) {
        JSONObject p = programs.optJSONObject(i);
        if (p == null) {
          continue;
        }
        // A missing or malformed time gives optString's empty default, and Instant.parse then
        // throws. The outer catch turns that into the error state for the whole response.
        Instant s = Instant.parse(p.optString("startTime"));
        Instant e = Instant.parse(p.optString("endTime"));
        // The interval is half-open. For a 10:00–11:00 programme, 10:00 counts as airing and 11:00
        // does not.
        if (!now.isBefore(s) && now.isBefore(e)) {
          best = p;
          bestStart = s;
          bestEnd = e;
          break;
        }
      }

      // Nothing airing now: prefer the most recently started programme, else the first upcoming one.
      if (best == null) {
        JSONObject future = null;
        Instant futureStart = null;
        Instant futureEnd = null;
        JSONObject past = null;
        Instant pastStart = null;
        Instant pastEnd = null;
        for (int i = 0; i < programs.length(); i++) {
          JSONObject p = programs.optJSONObject(i);
          if (p == null) {
            continue;
          }
          Instant s = Instant.parse(p.optString("startTime"));
          Instant e = Instant.parse(p.optString("endTime"));
          // future keeps the first upcoming programme in array order, not necessarily the earliest
          // one.
          if (s.isAfter(now) && future == null) {
            future = p;
            futureStart = s;
            futureEnd = e;
          }
          if (!s.isAfter(now)) {
            // past keeps the latest start among programmes already started, even if it has ended.
            // At 10:30, with 08:00–09:00 and 09:00–10:00 listed, the 09:00 one is chosen.
            if (past == null || s.isAfter(pastStart)) {
              past = p;
              pastStart = s;
              pastEnd = e;
            }
          }
        }
        if (past != null) {
          best = past;
          bestStart = pastStart;
          bestEnd = pastEnd;
        } else if (future != null) {
          best = future;
          bestStart = futureStart;
          bestEnd = futureEnd;
        }
      }

      if (best == null) {
        if (showTitle != null) {
          showTitle.setText(R.string.LIVE_EPG_ERROR);
        }
        if (showDescription != null) {
          showDescription.setText("");
        }
        setUpNextItems(new ArrayList<EpgItem>());
        return;
      }

      // These fields drive the elapsed ticker until the next successful parse replaces them.
      currentStart = bestStart;
      currentEnd = bestEnd;

      if (showTitle != null) {
        showTitle.setText(best.optString("title", ""));
      }
      if (showDescription != null) {
        showDescription.setText(best.optString("description", ""));
      }
      String url = extractImageUrl(best);
      if (showImage != null) {
        // Both a null URL and an empty URL hide the image view instead of loading it.
        if (url == null || url.length() == 0) {
          showImage.setVisibility(View.GONE);
        } else {
          showImage.setVisibility(View.VISIBLE);
          showImage.setContentDescription(best.optString("title", ""));
          loadShowImage(url);
        }
      }
      setUpNextItems(buildUpNextItems(programs, now, bestStart, bestEnd));
      updateElapsedUi();
    } catch (Exception e) {
      if (showTitle != null) {
        showTitle.setText(R.string.LIVE_EPG_ERROR);
      }
      if (showDescription != null) {
        showDescription.setText("");
      }
      setUpNextItems(new ArrayList<EpgItem>());
    }
  }

  private List<EpgItem> buildUpNextItems(
      JSONArray programs,
      Instant now,
      Instant currentStart,
      Instant currentEnd
  ) {
    List<EpgItem> items = new ArrayList<EpgItem>();
    DateTimeFormatter fmt = DateTimeFormatter.ofPattern("HH:mm");
    ZoneId zone = ZoneId.systemDefault();

    // cutoff is the later of now and the shown programme's end.
    Instant cutoff = now;
    if (currentEnd != null && currentEnd.isAfter(cutoff)) {
      cutoff = currentEnd;
    }
    for (int i = 0; i < programs.length() && items.size() < UP_NEXT_MAX; i++) {
      JSONObject p = programs.optJSONObject(i);
      if (p == null) {
        continue;
      }
      Instant s = Instant.parse(p.optString("startTime"));
      Instant e = Instant.parse(p.optString("endTime"));
      // cutoff is never before now, so this skips exactly the programmes that start at or before
      // now.
      if (!s.isAfter(cutoff) && !s.isAfter(now)) {
        continue;
      }
      // When a programme is shown, also drops anything starting before its end.
      if (currentStart != null && currentEnd != null && s.isBefore(currentEnd)) {
        continue;
      }
      String title = p.optString("title", "");
      String desc = p.optString("description", "");
      String img = extractImageUrl(p);
      // Times are formatted in the device's zone, giving a row title like "11:00-12:00  News".
      String sl = ZonedDateTime.ofInstant(s, zone).format(fmt);
      String el = ZonedDateTime.ofInstant(e, zone).format(fmt);
      String listTitle = String.format(Locale.US, "%s-%s  %s", sl, el, title);
      items.add(new EpgItem(listTitle, desc, s, e, img));
    }

    // Fallback: list any programmes that start after now.
    if (items.size() == 0) {
      // This pass runs only when the first one found nothing. It drops the current-end filter, so
      // a programme that overlaps the shown one can appear.
      for (int i = 0; i < programs.length() && items.size() < UP_NEXT_MAX; i++) {
        JSONObject p = programs.optJSONObject(i);
        if (p == null) {
          continue;
        }
        Instant s = Instant.parse(p.optString("startTime"));
        Instant e = Instant.parse(p.optString("endTime"));
        if (!s.isAfter(now)) {
          continue;
        }
        String title = p.optString("title", "");
        String desc = p.optString("description", "");
        String img = extractImageUrl(p);
        String sl = ZonedDateTime.ofInstant(s, zone).format(fmt);
        String el = ZonedDateTime.ofInstant(e, zone).format(fmt);
        String listTitle = String.format(Locale.US, "%s-%s  %s", sl, el, title);
        items.add(new EpgItem(listTitle, desc, s, e, img));
      }
    }

    return items;
  }

  private void setUpNextItems(List<EpgItem> items) {
    if (upNextContainer == null) {
      return;
    }
    // Views are cleared before the null check, so a null list also empties the container.
    upNextContainer.removeAllViews();
    if (items == null) {
      return;
    }
    LayoutInflater inf = LayoutInflater.from(getContext());
    int layoutId = R.layout.live_up_next_item;
    if (application != null && application.checkIfTV()) {
      layoutId = R.layout.live_up_next_item_tv;
    }

    // The cap is applied again here, so a longer list still shows at most UP_NEXT_MAX rows.
    int max = Math.min(items.size(), UP_NEXT_MAX);
    for (int i = 0; i < max; i++) {
      EpgItem it = items.get(i);
      View row = inf.inflate(layoutId, upNextContainer, false);

      ImageView img = row.findViewById(R.id.upNextImage);
      TextView titleTv = row.findViewById(R.id.upNextTitle);
      TextView descTv = row.findViewById(R.id.upNextDescription);

      titleTv.setText(it.title != null ? it.title : "");
      descTv.setText(it.description != null ? it.description : "");

      if (it.imageUrl == null || it.imageUrl.length() == 0) {
        img.setVisibility(View.GONE);
      } else {
        img.setVisibility(View.VISIBLE);
        img.setContentDescription(it.title);
        loadUpNextImage(img, it.imageUrl);
      }

      // Every row after the first gets a 12dp top margin converted to pixels. At density 2.0 that
      // is 24px.
      if (i > 0) {
        LinearLayout.LayoutParams lp =
            (LinearLayout.LayoutParams) row.getLayoutParams();
        // The cast relies on inflate having created LinearLayout params from the container passed
        // as root.
        lp.topMargin = (int) (12 * row.getResources().getDisplayMetrics().density);
        row.setLayoutParams(lp);
      }

      upNextContainer.addView(row);
    }
  }

  private void loadShowImage(String url) {
    if (showImage == null) {
      return;
    }
    if (application != null && application.checkIfTV()) {
      int screenW = getResources().getDisplayMetrics().widthPixels;
      // On TV the image is 44% of screen width at 16:9. A 1920px screen gives 845×475.
      int targetW = Math.round(screenW * 0.44f);
      int targetH = Math.round(targetW * 9f / 16f);
      Picasso.get().load(url).resize(targetW, targetH).centerCrop().into(showImage);
    } else {
      // fit() waits until the view is measured, then scales the image to the view's bounds.
      Picasso.get().load(url).fit().centerCrop().into(showImage);
    }
  }

  private void loadUpNextImage(ImageView imageView, String url) {
    if (imageView == null) {
      return;
    }
    if (application != null && application.checkIfTV()) {
      int w = getResources().getDimensionPixelSize(R.dimen.tv_episode_row_thumbnail_width);
      int h = getResources().getDimensionPixelSize(R.dimen.tv_episode_row_thumbnail_height);
      Picasso.get().load(url).resize(w, h).centerCrop().into(imageView);
    } else {
      Picasso.get().load(url).fit().centerCrop().into(imageView);
    }
  }

  /**
   * shelfImage is preferred and backgroundImage is the fallback. The result is null if neither has
   * an image, and can be empty if only an empty shelf value exists. Callers treat both as no
   * image. A relative "/img/a.jpg" becomes API_HOST followed by "/img/a.jpg".
   */
  private String extractImageUrl(JSONObject best) {
    String u = null;
    JSONObject shelf = best.optJSONObject("shelfImage");
    if (shelf != null) {
      u = shelf.optString("image", null);
    }
    if (u == null || u.length() == 0) {
      JSONObject back = best.optJSONObject("backgroundImage");
      if (back != null) {
        u = back.optString("image", null);
      }
    }
    if (u == null) {
      return null;
    }
    // Relative paths are served from the API host.
    if (u.startsWith("/")) {
      return API_HOST + u;
    }
    return u;
  }

  /**
   * Elapsed time is clamped to the range from zero to the programme length. For 10:00–11:00 at
   * 10:15:07 the label reads "00:15:07 / 01:00:00". Past 11:00 it stays at "01:00:00 / 01:00:00"
   * until a refresh picks a new programme.
   */
  private void updateElapsedUi() {
    if (showElapsed == null) {
      return;
    }
    if (currentStart == null) {
      return;
    }
    Instant now = Instant.now();
    Duration e = Duration.between(currentStart, now);
    if (e.isNegative()) {
      e = Duration.ZERO;
    }
    Duration total = null;
    if (currentEnd != null) {
      Duration d = Duration.between(currentStart, currentEnd);
      // When end is before start, the length is dropped and only elapsed time is shown.
      if (d.isNegative()) {
        d = null;
      }
      if (d != null) {
        total = d;
        if (e.compareTo(total) > 0) {
          e = total;
        }
      }
    }
    // Hours are not wrapped at 24, so a 25-hour span shows "25".
    long eh = e.getSeconds() / 3600;
    long em = (e.getSeconds() % 3600) / 60;
    long es = e.getSeconds() % 60;
    if (total == null) {
      String text = String.format(Locale.US, "%02d:%02d:%02d", eh, em, es);
      showElapsed.setText(text);
      return;
    }
    long th = total.getSeconds() / 3600;
    long tm = (total.getSeconds() % 3600) / 60;
    long ts = total.getSeconds() % 60;
    String text = String.format(Locale.US,
        "%02d:%02d:%02d / %02d:%02d:%02d",
        eh, em, es, th, tm, ts);
    showElapsed.setText(text);
  }

  private void releasePlayer() {
    if (player != null) {
      player.release();
      player = null;
    }
  }

  private void updateUi() {
    if (playPauseButton == null) {
      return;
    }
    // The button is enabled in every state, including buffering, so it can always toggle.
    playPauseButton.setEnabled(true);

    if (player == null) {
      playPauseButton.setText(R.string.LIVE_AUDIO_PLAY);
      return;
    }

    // Buffering takes priority, so the button shows loading even when playback has been requested.
    if (player.getPlaybackState() == Player.STATE_BUFFERING) {
      playPauseButton.setText(R.string.LIVE_AUDIO_LOADING);
      return;
    }

    if (player.isPlaying()) {
      playPauseButton.setText(R.string.LIVE_AUDIO_PAUSE);
    } else {
      playPauseButton.setText(R.string.LIVE_AUDIO_PLAY);
    }
  }

  /**
   * Immutable row data. title already holds the formatted time range and the programme name.
   */
  private static class EpgItem {
    final String title;
    final String description;
    final Instant start;
    final Instant end;
    final String imageUrl;
    EpgItem(String t, String d, Instant s, Instant e, String i) {
      this.title = t;
      this.description = d;
      this.start = s;
      this.end = e;
      this.imageUrl = i;
    }
  }
}
