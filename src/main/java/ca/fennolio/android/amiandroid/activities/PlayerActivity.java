/*
 * Plays one video full-screen on a SurfaceView through a MediaPlayer, with SRT captions kept in
 * step with playback and a seek bar. onCreate reads the extras, and loading waits for
 * surfaceCreated. If a SMIL URL is present, GetVideoAndSrtsFromSmilTask first fills videoUrl and
 * subtitlesUrl from it; either way processVideoUrl picks an offline copy or the stream and starts
 * PlayTask. PlayTask builds the player and calls prepareAsync, and onPrepared then starts
 * playback, the subtitle download and parse, the media controller and the seek bar loop. The
 * player, srt and videoUrl fields are shared between the UI thread and these background tasks, and
 * cleanUp releases everything on finish or destroy.
 */
package ca.fennolio.android.amiandroid.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AMIFetcher;
import ca.fennolio.android.amiandroid.Constants;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.fragments.EpisodeInfoPage;
import ca.fennolio.android.amiandroid.subtitles.ASSCaption;
import ca.fennolio.android.amiandroid.subtitles.FormatSRT;
import ca.fennolio.android.amiandroid.subtitles.TimedTextObject;
import ca.fennolio.android.amiandroid.utils.CaptionSizePreferences;

import com.android.mms.dom.smil.SmilElementImpl;
import com.android.mms.dom.smil.SmilParElementImpl;
import com.android.mms.dom.smil.SmilRegionMediaElementImpl;
import com.android.mms.dom.smil.parser.SmilXmlParser;
import com.google.android.mms.MmsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.w3c.dom.smil.SMILDocument;
import org.w3c.dom.smil.SMILElement;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class PlayerActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl,
		SeekBar.OnSeekBarChangeListener {

	private final static String TAG = "PlayerActivity";
	private SurfaceView sv;
	private String videoUrl;
	private String subtitlesUrl;
	/**
	 * Parsed captions, written by SubtitleProcessingTask on a worker thread and read every 100 ms
	 * by subtitleProcessor; null until a parse succeeds.
	 */
	public TimedTextObject srt;
	private ProgressDialog progressDialog;
	private SubtitleProcessingTask subsFetchTask;
	/**
	 * Runs subtitleProcessor on the main thread; cleanUp removes its pending callbacks so the loop
	 * ends with the activity.
	 */
	private Handler subtitleDisplayHandler = new Handler();
	private TextView subtitleText;
	private String mediaId;
	private String smilPublicUrl;
	private EpisodeInfoPage parentFragment;
	/**
	 * Makes surfaceCreated load the video only once, even if the surface is created again later.
	 */
	private boolean surfaceWasCreated;
	private ProgressBar progressBar;
	private AMIApplication application;
	private SeekBar mSeeker;
	private MediaPlayer player;
	private MediaController mediaController;
	private Handler handler = new Handler();
	/**
	 * Drives the seek bar refresh that repeats about once a second; see MessageHandler.
	 */
	private MessageHandler mHandler;
	/**
	 * True while the user drags the seek bar thumb; setProgress and the refresh loop stand still
	 * during a drag so the thumb is not pulled back to the playback position.
	 */
	private boolean dragging;
	/**
	 * Cached by getAudioSessionId; 0 means it has not been read from the player yet.
	 */
	private int audioSession = 0;
	/**
	 * Set by onPause only when it paused a playing video, so onResume restarts playback in just
	 * that case and not after a pause the user chose.
	 */
	private boolean pausedOnLeave;
	/**
	 * Set in onPrepared; cleanUp calls stop only once this is true.
	 */
	private boolean prepared;

	/**
	 * Any touch shows the controller; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
            if (mediaController != null) {
    		mediaController.show();
            }
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (AMIApplication) getApplication();
		
		// subtitles and videoUrl are URLs, mediaId names the offline files, and publicURL points
		// to a SMIL file that supplies both URLs instead; any missing extra stays null.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			subtitlesUrl = b.getString("subtitles"); 
			videoUrl = b.getString("videoUrl"); 	
			mediaId = b.getString("mediaId"); 
			smilPublicUrl = b.getString("publicURL"); 
		}
		setContentView(R.layout.activity_player);
		sv = findViewById(R.id.svMain);
		
		sv.getHolder().addCallback(this);
		// Push buffers are the surface type older Android versions require for MediaPlayer output;
		// newer versions set it on their own.
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getControls();
		mHandler = new MessageHandler();
		mSeeker.setOnSeekBarChangeListener(this);
	}

	/**
	 * Looks the views up again and reapplies the caption size; onConfigurationChanged calls it
	 * too.
	 */
	private void getControls() {
		sv = findViewById(R.id.svMain); 
		subtitleText = findViewById(R.id.subtitleText); 
		mSeeker = findViewById(R.id.seeker);
		progressBar = findViewById(R.id.videoLoadingProgressBar);
		applyCaptionSizePreference();

	}

	private void applyCaptionSizePreference() {
            CaptionSizePreferences.applyToTextView(subtitleText, this, application);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback does not go on behind other apps; onResume starts it again.
		if (player != null && player.isPlaying()) {
			player.pause();
			pausedOnLeave = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pausedOnLeave && player != null) {
			start();
		}
		pausedOnLeave = false;
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish: the subtitle loop stops and the player is released here.
		cleanUp();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		if (surfaceWasCreated) {
			return;
		}

		// now that the surface is ready, we can get on with getting video.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both paths end in processVideoUrl; on the SMIL path it runs from the task's
				// onPostExecute, after the URLs have been read.
				if (smilPublicUrl != null) {
					// The second argument is passed to AMIFetcher.DownloadFile as the name to save
					// the SMIL file under.
					GetVideoAndSrtsFromSmilTask smilFileTask = new GetVideoAndSrtsFromSmilTask(smilPublicUrl, "onboarding.smil");
					smilFileTask.execute();
				} else {
					processVideoUrl();
				}
			}
		});

		surfaceWasCreated = true;
	}

        /**
         * Runs on the UI thread and settles the final videoUrl before PlayTask reads it.
         */
        private void processVideoUrl() {
            // check if offline file exists. if so, make videoUrl the local version.
            
            WebView wv = new WebView(this);
            if (videoUrl != null) {
                // Streams are requested over https; PlayTask expands the URL off the UI thread.
                videoUrl = videoUrl.replace("http://", "https://");
            }

            if (mediaId == null) { // just in case this is a media which doesn't have a media id (onboarding video, for example)
                mediaId = "000000";
            }

            // An offline copy in the private "videos" directory, named by mediaId, takes
            // precedence over any streamed URL.
            String offlineVideoPath = getBaseContext().getDir(Constants.VIDEO_FOLDER, Context.MODE_PRIVATE) + "/" + mediaId;
            File f = new File(offlineVideoPath);
            // A local path works as a MediaPlayer data source through Uri.parse, and it replaces
            // the streamed URL even when one was given.
            if (f.exists()) {
                    Log.d(TAG, "doInBackground: file exists");
                    videoUrl = offlineVideoPath;
            }

            if (videoUrl != null) {
                setupPlayerAndStartPlayback();
            } else {
                Log.d(TAG, "processVideoUrl: videoUrl is NULL");
            }
        }
	
	/**
	 * Called by MediaPlayer once the prepareAsync from PlayTask completes. The controller is bound
	 * to this activity, whose MediaPlayerControl methods forward to player, then playback starts,
	 * the seek bar loop gets its first message and the spinner is hidden.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		subsFetchTask = new SubtitleProcessingTask();
		subsFetchTask.execute();
			
                mediaController.setMediaPlayer(this);
                mediaController.setAnchorView(findViewById(R.id.svMain));

                // Posted so the controller is enabled and shown after the current message, once it
                // has been bound to its anchor view.
                handler.post(new Runnable() {
                    public void run() {
                        mediaController.setEnabled(true);
                        mediaController.show();
                    }
                });

                player.start();
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                mp.start();
                Log.w(TAG, "Player started");
		
	}

        public void setupPlayerAndStartPlayback() {
            PlayTask playTask = new PlayTask();
            playTask.execute();
        }
	
	/**
	 * The player reports dimensions once it knows them, and the surface is refitted each time.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width,
			int height) {
			setVideoSize();
	}

        /**
         * resize video to fill screen
         */
        private void setVideoSize() {
            if (player == null || sv == null) {
                Log.w(TAG, "setVideoSize: player or surface view is null; skipping");
                return;
            }

            final int rawVideoWidth = player.getVideoWidth();
            final int rawVideoHeight = player.getVideoHeight();

            // Width or height 0 means no video track or an unknown size yet; the layout is left as
            // it is.
            if (rawVideoWidth > 0 && rawVideoHeight > 0) {
                float videoWidth = rawVideoWidth;
                float videoHeight = rawVideoHeight;

                // Get the size of the screen
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

                // Get the SurfaceView layout parameters
                ViewGroup.LayoutParams lp = sv.getLayoutParams();

                int displayWidth = screenWidth;
                int displayHeight = (int)((videoHeight/videoWidth) * screenWidth);

                // Height of the video would be bigger than the height of
                // the screen using the calculated height
                // This could occur when the native width and height
                // of the video is much bigger than the screen
                // width and height
                if (displayHeight > screenHeight) {
                    displayHeight = screenHeight;
                    // We again calculate the width of the video using the
                    // ratio of video's width and height
                    displayWidth = (int)((videoWidth/videoHeight) * screenHeight);
                }
                // Now we have our width and height of our screen
                lp.width = displayWidth;
                lp.height = displayHeight;
                sv.setLayoutParams(lp);
                
            }
        }

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	/**
	 * cleanUp runs here and again in onDestroy; because player is set to null, the second call
	 * only removes the caption callbacks.
	 */
	@Override
	public void finish() {
		cleanUp();
		super.finish();
	}

	/**
	 * Stops the caption loop and frees the native player.
	 */
	private void cleanUp() {
		if (subtitleDisplayHandler != null) {
			subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
		}
		
		if (player != null) {
			// stop() throws before preparation ends (idle, initialized, preparing); reset and
			// release do not.
			if (prepared) {
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * Only doInBackground is used; PlayTask calls it directly on its own worker thread instead of
	 * executing this task. It returns the expanded URL, or null on any exception.
	 */
	class expandUrlTask extends AsyncTask<String, Integer, String> {

		String url;
		@Override
		protected String doInBackground(String ... params) {
		
			try {
				return AMIFetcher.expandUrl(params[0]);
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "expandUrlTask: " + e.getMessage());
				return null;
			} 
		}

		protected void onPostExecute() {
		
		}
	}

        /**
         * Task to load and parse video subtitles
         *
         * Steps:
         * <ol>
         * <li>Uses the offline subtitle file if present, otherwise downloads
         * the subtitles into the external files directory</li>
         * <li>Parses the file and starts the periodic subtitle display</li>
         * </ol>
         *
         */
	class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			// Placeholder while captions load; it is cleared only if parsing succeeds, so it stays
			// visible after a failure.
			subtitleText.setText("...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
                            FormatSRT formatSRT = new FormatSRT();

                            // Offline captions sit under their own folder keyed by the same
                            // mediaId as the offline video.
                            String offlineSubtitles = getBaseContext().getDir(Constants.SUBTITLES_FOLDER, Context.MODE_PRIVATE) + "/" + mediaId;
                            File f = new File(offlineSubtitles);
                            String filename = "";
                            if (f.exists()) {
                                    Log.d(TAG, "doInBackground: srt file exists");
                                    filename = offlineSubtitles;
                            } else {
                                // subtitlesUrl can be null if neither the extras nor the SMIL file
                                // gave one; new URL then throws, and the outer catch logs it,
                                // leaving srt null.
                                URL url = new URL(subtitlesUrl);

                                // Every download overwrites the same localsrt.srt file in external
                                // storage.
                                File subtitleFile = getExternalSubtitleFile();
                                // Both streams are closed on failure too.
                                try (InputStream is = url.openStream();
                                     FileOutputStream fos = new FileOutputStream(subtitleFile)) {
                                    byte[] buffer = new byte[1024];
                                    int bytesRead;

                                    // Copies in 1 KB chunks until read returns -1 at the end of
                                    // the stream.
                                    while ((bytesRead = is.read(buffer)) != -1) {
                                            fos.write(buffer, 0, bytesRead);
                                    }
                                }
                                f = subtitleFile;
                                filename = "subtitles.srt";
                            }

                            FileInputStream fiS;
                            try {
                                    fiS = new FileInputStream(f);

                                    srt = formatSRT.parseFile(filename, fiS);
                            } catch (OutOfMemoryError e) {
                                    Log.d(TAG, e.getLocalizedMessage());
                            }

			} catch (Exception e) {
				e.printStackTrace();
                                Log.e(TAG, e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (srt != null) {
				subtitleText.setText("");
				if (subtitleDisplayHandler != null) {
					// Starts the caption loop, which reposts itself every 100 ms until cleanUp
					// removes it.
					subtitleDisplayHandler.post(subtitleProcessor);
				}

			}

			super.onPostExecute(result);
		}
	}

	// shows the caption for the current playback position, every 100 ms
	private Runnable subtitleProcessor = new Runnable() {
		public void run() {
			// While playback is paused or stopped the caption stays as it is, but the loop keeps
			// polling.
			if (player != null && player.isPlaying()) {
				int playerPosition = player.getCurrentPosition();
				Collection<ASSCaption> times = srt.captions.values();

				// Walks the captions in the map's iteration order: the first one whose start to
				// end range contains the position is shown and the walk stops, and each caption
				// already ended before that hides the text along the way.
				for (ASSCaption caption : times) {
					if (playerPosition >= caption.start.mseconds
							&& playerPosition <= caption.end.mseconds) {
						onTimedText(caption);
						break;
					} else if (playerPosition > caption.end.mseconds) {
						onTimedText(null);
					}
				}
			}
			// Reposted even when nothing changed, so captions resume as soon as playback does.
			subtitleDisplayHandler.postDelayed(subtitleProcessor, 100);
		}
	};


	
	/**
	 * null hides the caption view; otherwise the content is rendered as HTML, so tags such as
	 * italics show as formatting.
	 */
	public void onTimedText(ASSCaption text) {
		if (text == null) {
			subtitleText.setVisibility(View.INVISIBLE);
			return;
		}
		subtitleText.setText(Html.fromHtml(text.content));
		subtitleText.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates localsrt.srt in the app's external files directory if it is absent; returns null if
	 * that directory is unavailable or creation fails.
	 */
	public File getExternalSubtitleFile() {
		// create file in the external application files directory
		File file = null;
		try {

			file = new File(getApplicationContext().getExternalFilesDir(null)
                            .getPath() + "/localsrt.srt");
			file.createNewFile();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "exception in file creation");
			return null;
		}
		return file;
	}

	/**
	 * Maps a user move on the 0 to 1000 scale used by setProgress to a time in ms. Example: a
	 * duration of 200,000 ms and progress 250 give 200,000 * 250 / 1000 = 50,000 ms.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (player == null) {
			return;
		}
		if (!fromUser) {
			return;
		}
		long duration = player.getDuration();

		// MediaPlayer returns -1 when no duration is available, as for live streams, so seeking
		// has no scale.
		if (duration == -1)
			return;
		long newposition = (duration * progress) / 1000L;
		player.seekTo((int) newposition);
	}

	/**
	 * Moves the thumb to the playback position on a 0 to 1000 scale and returns the position in
	 * ms, or 0 with no player, during a drag or at position -1. Example: 30,000 of 120,000 ms
	 * gives 250. The long math keeps 1000 * position from overflowing an int after about 35
	 * minutes.
	 */
	private int setProgress() {
		if (player == null || dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		if (position == -1) {
			return 0;
		}
		int duration = player.getDuration();

		if (mSeeker != null && duration > 0) {
			long pos = 1000L * position / duration;
			mSeeker.setProgress((int) pos);

		}

		return position;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		dragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		dragging = false;
		// Resyncs the thumb with the real position once the drag ends, and starts again the
		// seek bar loop that a drag ends.
		setProgress();
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * Rebinds the views and the caption size, then refits the video to the new screen size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getControls();
                if (player != null) {
                    try {
                        setVideoSize();
                     } catch (NullPointerException npe) {
                         Log.w(TAG, "onConfigurationChanged: setVideoSize failed due to nulls", npe);
                     }
                } else {
                    Log.d(TAG, "onConfigurationChanged: player is null; skipping setVideoSize");
                }
	}

	/**
	 * Message code for the seek bar loop in MessageHandler.
	 */
	public static final int SHOW_PROGRESS = 1;
	public static final int FADE_OUT = 0;



	/**
	 * Called by the media controller's play button and by onResume.
	 */
	@Override
	public void start() {
		player.start();
		// The seek bar loop ends on pause, so it starts again with playback.
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * No explicit stop is needed: MessageHandler reposts only while playing, so the seek bar loop
	 * ends on its next tick.
	 */
	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public int getDuration() {
		if (player != null) {
			return player.getDuration();
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(int pos) {
		if (player != null) {
			player.seekTo(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	/**
	 * Buffering is not tracked, so the controller shows no buffered portion.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Created in onCreate on the main thread, so it handles messages on the main looper, as the
	 * view updates need.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (player == null) {
				return;
			}

			int pos;
			switch (msg.what) {
			case SHOW_PROGRESS:
				try {
					pos = setProgress();
				} catch (IllegalStateException ise) {
                                    ise.printStackTrace();
					break;
				}
				if (!dragging && player.isPlaying()) {
					// The delay lines the next update up with the next whole second of playback.
					// For example, position 12,340 ms gives 1000 - 340 = 660 ms. The loop stops
					// once playback pauses or the thumb is being dragged. onPrepared, start and
					// onStopTrackingTouch send the first message.
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
				}
				break;
			}
		}
	}

	@Override
	public int getAudioSessionId() {
		if (audioSession == 0 && player != null) {
			audioSession = player.getAudioSessionId();
		}
		return audioSession;
	}

	/**
	 * Builds the player on the UI thread, then on a worker thread expands the URL, sets it as the
	 * data source and starts asynchronous preparation; onPrepared takes over once that is done.
	 */
	class PlayTask extends AsyncTask<Void, Void, Void> {
		/**
		 * True once prepareAsync has been reached; onPostExecute reads it to decide whether to
		 * report an error.
		 */
		private boolean opened;

		@Override
		protected void onPreExecute() {
			Uri uri = Uri.parse(videoUrl);

			// Each run makes a new player and controller, and the rest of the activity uses this
			// player through the shared field.
			player = new MediaPlayer();
			mediaController = new MediaController(PlayerActivity.this);

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.reset();
			player.setDisplay(sv.getHolder());
			player.setOnPreparedListener(PlayerActivity.this);
			player.setScreenOnWhilePlaying(true);
			player.setOnVideoSizeChangedListener(PlayerActivity.this);

			// When playback ends the activity finishes and the parent fragment, if set, is told.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					videoFinished();
				}
			});

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				try {
					// A null result, or a failed expansion, keeps the URL; an offline path is no
					// URL and stays as it is.
					String newUrl = new expandUrlTask().doInBackground(videoUrl);
					if (newUrl != null) {
						videoUrl = newUrl;
					}
					Uri uri = Uri.parse(videoUrl);
					player.setDataSource(PlayerActivity.this, uri);
					player.prepareAsync();
					opened = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.w(TAG, e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.w(TAG, e.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
			}
			// A video that could not be opened never prepares: the spinner goes and the user is told.
			if (!opened) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(PlayerActivity.this, R.string.label_loading_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Task to download a SMIL file and read the video and subtitle
	 * URLs from it.
	 *
	 * Onboarding videos come with SMIL files
	 */
	public class GetVideoAndSrtsFromSmilTask extends AsyncTask<String, Void, String> {

		String url;
		String filename;

		public GetVideoAndSrtsFromSmilTask(String url, String filename) {
			this.url = url;
			this.filename = filename;
		}

		@Override
		protected String doInBackground(String... strings) {
			// Downloads the SMIL file and returns the local path it was saved to.
			String smilPath = AMIFetcher.DownloadFile(url, "smil", filename, null);

			try {
				File file = new File(smilPath);
				SMILDocument document;
				try (InputStream smilStream = new FileInputStream(file)) {
					SmilXmlParser parser = new SmilXmlParser();
					document = parser.parse(smilStream);
				}
				SMILElement sme = document.getBody();
				// Expected layout: the body's first child holds a par element as its own first
				// child, and inside it the first child gives the video src and the last child the
				// subtitle src.
				SmilParElementImpl spe = (SmilParElementImpl) sme.getChildNodes().item(0).getFirstChild();
				SmilRegionMediaElementImpl srme = (SmilRegionMediaElementImpl) spe.getFirstChild();
				videoUrl = srme.getAttribute("src");	

				SmilElementImpl sei = (SmilElementImpl) spe.getLastChild();
				subtitlesUrl = sei.getAttribute("src");

			} catch (MmsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return videoUrl;
		}

		/**
		 * Runs on the UI thread; processVideoUrl reads the fields set above, not this parameter.
		 */
		protected void onPostExecute(String videoUrl) {
                    processVideoUrl();
                    

		}
	}

	/**
	 * finish runs cleanUp first, so the player is released before the fragment is notified.
	 */
	private void videoFinished() {
		finish();

		if (parentFragment != null) {
			parentFragment.videoFinished();
		}
	}
}
