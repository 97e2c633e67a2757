/*
 * Shows a media player panel: a play/pause icon that reacts to taps and swipes, a seek bar, time
 * labels and a controls overlay that hides itself. Playback commands go out as broadcasts (seek,
 * toggle, stop). The host activity passes state broadcasts back in through updateFromBroadcast,
 * which switches the loading bar and the icon. A local MediaPlayer is wired to a SurfaceView and a
 * MediaController, with this fragment acting as its MediaPlayerControl, and onPrepared sizes the
 * seek bar in milliseconds and starts it. A one-second Handler loop counts down hideCountdown to
 * hide the controls, and onDestroyView stops that loop and releases the player.
 */
package app.player;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.courses.CourseColors;
import app.courses.FileStorage;
import com.jalroren.Helpers.AudioPlayService;
import com.jalroren.IOU.R;
import com.jalroren.ui.CustomSwipeRefreshLayout;
import app.callbacks.FileActionHandler;
import app.state.AppState;

/**
 * Implements the MediaPlayer listeners and MediaPlayerControl, so one object receives player
 * events and also answers the MediaController's queries by delegating to mediaPlayer.
 */
public class PlayerFragment extends Fragment implements SurfaceHolder.Callback,MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,MediaController.MediaPlayerControl{

    public MediaPlayer mediaPlayer;
    public SurfaceView surfaceView;
    public MediaController mediaController;
    public SeekBar seekBar;
    /**
     * bufferPercent holds the last value from onBufferingUpdate for getBufferPercentage; themeNo
     * comes from the theme_no argument and stays 0 when no arguments are given.
     */
    public int bufferPercent,themeNo;
    /**
     * Ticks left before the controls hide; every reset sets it back to 6.
     */
    public Integer hideCountdown = 6;
    public RelativeLayout controlsLayout;
    /**
     * Set only in onPrepared, so onCompletion changes the icon only after a prepare has finished.
     */
    public boolean prepared = false;
    /**
     * True while controlsLayout is shown by a double tap; the timer counts down only while it is
     * true.
     */
    public Boolean controlsVisible = false;
    public GestureDetector gestureDetector;
    public GestureDetector.SimpleOnGestureListener gestureListener;
    public Handler handler;
    public Runnable controlsTimer;
    public ImageView audioImage;
    public TextView timePresentView,durationView,fileNameView;
    public Intent progressIntent,serviceIntent;
    public FileStorage playerState;
    /**
     * Host activity, used for the swipe layout and for moving the player up or down on a fling.
     */
    public FileActionHandler host;
    /**
     * Fetched from the host on the first touch of the audio icon and cached after that.
     */
    public CustomSwipeRefreshLayout refreshLayout;
    public SurfaceHolder surfaceHolder;
    public ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player,container,false);

        // getInt returns 0 for a missing key, so themeNo also defaults to 0 when the bundle lacks
        // it.
        BaseBundle bundle = getArguments();
        if (bundle!=null){
            themeNo = bundle.getInt("theme_no");
        }

        // The hosting activity must implement FileActionHandler; the cast is unchecked and a
        // mismatch throws ClassCastException.
        host = (FileActionHandler) getActivity();
        playerState = new FileStorage();

        fileNameView = (TextView) view.findViewById(R.id.textViewPlayerFileName);
         audioImage = (ImageView) view.findViewById(R.id.imageViewAudio);
         loadingBar = (ProgressBar) view.findViewById(R.id.progressBarPlayer);

        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceViewVideo);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Built once here; surfaceCreated rebuilds it only if it is null, then anchors it to the
        // surface.
        mediaController = new MediaController(getActivity().getApplicationContext());

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.PlayButton), PorterDuff.Mode.SRC_IN);

        durationView = (TextView) view.findViewById(R.id.textViewDuration);
        timePresentView = (TextView) view.findViewById(R.id.textViewTimePresent);

        // One intent is reused for every seek; putExtra overwrites the previous position each
        // time.
        progressIntent = new Intent("com.jalroren.action.audioprogress");
        serviceIntent = new Intent(getActivity().getApplicationContext(), AudioPlayService.class);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are broadcast, so setting progress from code sends no seek.
                // Since onPrepared sets the max to the duration in milliseconds, the progress sent
                // is a position in milliseconds.
                if (fromUser) {
                    progressIntent.putExtra("com.jalroren.com.data.extra_data.seekpos", seekBar.getProgress());
                    getActivity().sendBroadcast(progressIntent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Ticks once a second: with controls visible it lowers hideCountdown by one per tick, and
        // once it has reached 0 the next tick hides them. From a reset to 6 that is six decrements
        // and a hide on the seventh tick, about seven seconds.
        controlsTimer = new Runnable() {
            @Override
            public void run() {
                synchronized (controlsVisible) {
                    if (controlsVisible == true) {
                        synchronized (hideCountdown) {
                            if (hideCountdown > 0)
                                hideCountdown -= 1;
                            else {
                                controlsVisible = false;
                                controlsLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                // Reposts itself every time, whatever the state, so the loop runs until
                // onDestroyView removes it.
                handler.postDelayed(this, 1000);
            }
        };

        handler.post(controlsTimer);

        RelativeLayout playerLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutPlayer);
        controlsLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutControls);
        // A tap on the visible controls restarts the countdown, keeping them up while in use.
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    synchronized (hideCountdown) {
                        hideCountdown = 6;
                    }
                }
            }
        });

        audioImage.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pull-to-refresh is turned off on touch down so a drag on the icon does not
                // trigger a refresh; on touch up it is turned back on only if the host says
                // swiping is allowed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (refreshLayout == null)
                        refreshLayout = host.getSwipeLayout();
                    refreshLayout.setEnabled(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (refreshLayout == null)
                        refreshLayout = host.getSwipeLayout();

                    if (host.isSwipeEnabled()) {
                        refreshLayout.setEnabled(true);
                    }
                }
                // gestureDetector is assigned later in this method, but touches only arrive after
                // the view is returned, so it is set by then.
                gestureDetector.onTouchEvent(motionEvent);

                // Returning true keeps the icon receiving the rest of the gesture, which the
                // detector needs to tell taps from flings.
                return true;
            }
        });

        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report taps, double taps and
                // flings.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Shows the controls and restarts the countdown only when hidden; a double tap
                // while shown does nothing here.
                if (controlsVisible == false) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    synchronized (controlsVisible) {
                        controlsVisible = true;
                        hideCountdown = 6;
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Runs for each event inside the double tap and shows the layout, but leaves
                // controlsVisible to onDoubleTap.
                controlsLayout.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap toggles playback by broadcast, and is ignored while the
                // loading bar shows.
                if (loadingBar.getVisibility() != View.VISIBLE) {
                    Intent i = new Intent("com.jalroren.com.action.toggle_player_state");
                    getActivity().sendBroadcast(i);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float x1 = e1.getX();
                float y1 = e1.getY();
                float x2 = e2.getX();
                float y2 = e2.getY();
                int direction = 0;

                // Counts as a swipe only if either velocity passes 80 and the finger moved more
                // than 40 across or more than 60 up or down.
                if ((Math.abs(velocityX) > 80 || Math.abs(velocityY) > 80) && (Math.abs(x1 - x2) > 40 || Math.abs(y1 - y2) > 60)) {
                    // Determine angle
                    double angle = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
                    // Screen y grows downward, so y1 - y2 makes upward movement positive; adding
                    // PI moves atan2's range of -PI..PI into 0..2PI before the change to degrees.
                    angle = angle * 180 / Math.PI;

                    // Resize angle in between zero and 360
                    angle = (angle + 180) % 360;

                    // The added 180 and remainder undo the PI shift, giving degrees
                    // counterclockwise from right: rightward gives (180 + 180) % 360 = 0, upward
                    // 90, leftward 180, downward 270. Ranges are tested in order, so at a shared
                    // bound such as 45 the earlier test wins; up gives 1, right 4, down 2, the
                    // rest 3.
                    if (AngleRange.contains(angle, 45.0F, 135.0F))
                        direction = 1;
                    else if (AngleRange.contains(angle, 0.0F, 45.0F) || AngleRange.contains(angle, 315.0F, 360.0F))
                        direction = 4;
                    else if (AngleRange.contains(angle, 225.0F, 315.0F))
                        direction = 2;
                    else
                        direction = 3;

                    // Up puts the player above and down puts it below; right (4) has no action.
                    if (direction == 1)
                        host.setPlayerAbove(true);

                    if (direction == 2)
                        host.setPlayerAbove(false);

                    // A leftward swipe stops audio by broadcast and hides the icon and controls,
                    // resetting the icon to play for when it is shown again.
                    if (direction == 3) {
                        getActivity().sendBroadcast(new Intent("com.jalroren.action.audiostop"));
                        audioImage.setVisibility(View.GONE);
                        audioImage.setImageResource(R.drawable.mediaplay);
                        controlsLayout.setVisibility(View.GONE);
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }
        };

        gestureDetector = new GestureDetector(getActivity().getApplicationContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);

        // getCourseColor returns -1 when the theme has no color, and then the icon and seek thumb
        // keep their layout look; otherwise both get an oval in the course color.
        int colorNo = CourseColors.getCourseColor(themeNo);
            if(colorNo != -1) {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                shapeDrawable.getPaint().setColor(getResources().getColor(colorNo));
                audioImage.setBackground(shapeDrawable);

                ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
                (thumb.getPaint()).setColor(getResources().getColor(colorNo));
                // Intrinsic size is in pixels, so the thumb is 70 by 70 pixels on every screen
                // density.
                thumb.setIntrinsicHeight(70);
                thumb.setIntrinsicWidth(70);
                seekBar.setThumb(thumb);
            }

        // Shows the file name held in AppState, if any, until a broadcast sets a new one.
        String currentFileName = AppState.currentFileName;
        if(currentFileName != null){
            fileNameView.setText(currentFileName);
        }

        return view;
    }

    /**
     * A broadcast carrying PlaybackStatus always clears the loading bar, shows the icon as pause
     * for status 3 and as play otherwise, and takes the name extra as the file name.
     */
    public void updateFromBroadcast(Intent intent){

        if(intent.hasExtra("PlaybackStatus")){
            int status = intent.getIntExtra("PlaybackStatus", -1);
            hideLoading();

            if (status == 3) {
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setImageResource(R.drawable.mediapause);
            } else {
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setImageResource(R.drawable.mediaplay);
            }
            fileNameView.setText(intent.getStringExtra("name"));
        } else {
            // Otherwise the state extra decides the view; a missing extra reads as -1, reaches the
            // default case and changes nothing.
            int playerState = intent.getIntExtra("com.jalroren.state", -1);
            switch (playerState) {

                // Cases that break fall through to the play icon below, while 1 and 3 return early
                // so the pause icon they set stays. Case 0 shows the loading bar together with the
                // icon.
                case 0:
                    loadingBar.setVisibility(ProgressBar.VISIBLE);
                    audioImage.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    hideLoading();
                    audioImage.setVisibility(View.VISIBLE);
                    audioImage.setImageResource(R.drawable.mediapause);
                    return;
                case 2:
                    hideLoading();
                    // INVISIBLE hides the icon but keeps its space in the layout.
                    audioImage.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    hideLoading();
                    audioImage.setVisibility(View.VISIBLE);
                    audioImage.setImageResource(R.drawable.mediapause);
                    return;
                case 4:
                    hideLoading();
                    audioImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    // unknown states leave the view as it is
                    return;
            }
            audioImage.setImageResource(R.drawable.mediaplay);
        }
    }

    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /** onCreateView makes a new player and timer, so the view's own go with it. */
    @Override
    public void onDestroyView() {
        // Removing the callbacks stops the self-reposting timer from touching views after they are
        // gone; the released player must not be used afterwards.
        handler.removeCallbacks(controlsTimer);
        mediaPlayer.release();
        super.onDestroyView();
    }

    /**
     * Splits milliseconds with integer division and remainders: 3,725,000 gives 1 h, 2 min, 5 s,
     * so 01:02:05, while 65,000 has no hours and gives 01:05. Hours wrap at 24.
     */
    public String formatTime(int millis) {
        String output = "";

        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;

        if (hours != 0) {
            output = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            output = String.format("%02d:%02d", minutes, seconds);
        }

        return output;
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

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // Pauses only when playing, so a call while stopped or idle does nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Until a prepare has finished, the icon is left as the broadcasts set it.
        if (prepared) {
            audioImage.setImageResource(R.drawable.mediaplay);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Clears loading, marks the player prepared, shows the pause icon, sets the seek bar range
        // to the duration in milliseconds and starts playback from 00:00.
        hideLoading();
        prepared = true;
        audioImage.setImageResource(R.drawable.mediapause);
        audioImage.setVisibility(View.VISIBLE);

        seekBar.setMax(mp.getDuration());

        durationView.setText(formatTime(mp.getDuration()));
        timePresentView.setText("00:00");
        mediaPlayer.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface only exists from this callback on, so the display is attached here; the
        // controller is then bound to this fragment, whose control methods forward to mediaPlayer.
        mediaPlayer.setDisplay(surfaceHolder);
        if (mediaController == null) {
            mediaController = new MediaController(getActivity().getApplicationContext());
        }
        mediaController.setAnchorView(surfaceView);
        mediaController.setMediaPlayer(this);
        mediaController.setEnabled(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
