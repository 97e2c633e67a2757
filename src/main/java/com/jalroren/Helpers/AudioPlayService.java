/*
 * Plays one audio source per start command through a single static MediaPlayer and reports its
 * progress and state to the rest of the app by broadcast. onStartCommand stores the track details
 * in static fields, sets up a call-state listener and calls preparePlayer, whose asynchronous
 * preparation ends in onPrepared starting playback. Controls arrive as broadcasts: controlReceiver
 * seeks, toggles, skips five seconds or stops; notificationReceiver shows or hides the
 * notification or stops; headsetReceiver pauses after an unplug. progressRunnable reposts itself
 * each second on handler to broadcast position and duration, and showNotification builds a
 * notification whose actions send the same control broadcasts back here.
 */
package com.jalroren.Helpers;

import util.NetworkUtils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.courses.CallStateListener;
import app.courses.CredentialStore;

import com.jalroren.IOU.ActivityCourse;
import com.jalroren.IOU.R;
import com.jalroren.IOU.ReceiverRemoteControl;

import app.state.AppState;

import java.io.IOException;

public class AudioPlayService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Static, so it can be reached without a reference to the service; each preparePlayer call
     * releases it and puts a new player in its place.
     */
    public static MediaPlayer mediaPlayer;
    public boolean started = false;


    /**
     * Created on the thread that constructs the service and used only to run progressRunnable on
     * that thread's looper.
     */
    public final Handler handler = new Handler();
    public Context appContext = null;


    /**
     * These static fields are overwritten from the extras of each start command, and
     * showNotification reads them to build the title and the activity intent.
     */
    public static String url;
    public static String fullName;
    public static String courseName;
    public static String campus;
    /**
     * courseId and rank are -1 when the start intent lacks them.
     */
    public static int courseId;
    public static int rank;

    /**
     * Set by showNotification and cleared on hide or destroy; while it is true, each playback
     * state change posts the notification again so its icon and label stay current.
     */
    public boolean notificationShowing = false;
    public TelephonyManager telephonyManager;
    public CallStateListener phoneStateListener;
    // 1 while a headset is plugged in, 0 once it has been unplugged
    public int headsetState = 1;
    /**
     * One intent is reused for every progress tick, and each tick overwrites its two extras.
     */
    public Intent seekIntent;
    /**
     * Created in onStartCommand; onSeekComplete and onDestroy reuse it, so they depend on a start
     * command having run first.
     */
    public Intent stateIntent;

    /**
     * Only checked for null before each message toast; onDestroy clears it, so no further messages
     * appear after that.
     */
    public Toast toast;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents and broadcasts.
        return null;
    }

    @Override
    public final void onCreate() {
        toast = new Toast(this);

        // Headset plug is a sticky broadcast, so registering delivers the last known plug state to
        // headsetReceiver straight away.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The action strings use two prefixes, with and without ".com"; each sender must use
        // exactly the string registered here.
        IntentFilter filter = new IntentFilter("com.jalroren.action.audioprogress");
        filter.addAction("com.jalroren.com.action.toggle_player_state");
        filter.addAction("com.jalroren.com.action.audio_5sec_back");
        filter.addAction("com.jalroren.com.action.audio_5sec_forward");
        filter.addAction("com.jalroren.action.audiostop");
        registerReceiver(controlReceiver, filter);

        IntentFilter notfyFilter = new IntentFilter("com.jalroren.com.action.show_player_notification");
        notfyFilter.addAction("com.jalroren.com.action.hide_player_notification");
        notfyFilter.addAction("com.jalroren.com.action.stop_service");
        registerReceiver(notificationReceiver, notfyFilter);

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Media button presses are routed to ReceiverRemoteControl while the service is alive.
        am.registerMediaButtonEventReceiver(new ComponentName(this, ReceiverRemoteControl.class));

        seekIntent = new Intent("com.jalroren.com.action.seek");

    }

    @Override
    public final void onDestroy() {

        // Stops call-state callbacks so none reach the service after it is destroyed.
        if (phoneStateListener != null){
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 1 is the id showNotification posts under.
        notificationManager.cancel(1);
        notificationShowing = false;

        unregisterReceiver(headsetReceiver);
        unregisterReceiver(controlReceiver);
        unregisterReceiver(notificationReceiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(new ComponentName(this, ReceiverRemoteControl.class));

        // Without this the one-second tick would keep reposting itself after destroy.
        handler.removeCallbacks(progressRunnable);

        // State 2 is broadcast on destroy, the same code onCompletion sends.
        stateIntent.putExtra("com.jalroren.state", 2);
        sendBroadcast(stateIntent);

        // Stop and release errors, such as calling them in an illegal player state, are swallowed
        // so destroy still finishes.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception ex) {

        }

        toast = null;

        super.onDestroy();

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();

        // A nonzero flag marks a redelivered or retried start; stopSelf only schedules the stop,
        // so the rest of this method still runs and prepares the player.
        if (flags != 0) {
            stopSelf();
        }

        // A missing url extra leaves url null, and preparePlayer then fails on url.contains; that
        // exception is caught below.
        url = intent.getStringExtra("com.jalroren.com.data.url");
        fullName = intent.getStringExtra("com.jalroren.com.data.full_name");
        courseName = intent.getStringExtra("com.jalroren.com.data.course_name");
        campus = intent.getStringExtra("com.jalroren.com.data.Campus");
        courseId = intent.getIntExtra("com.jalroren.com.data.course_id", -1);
        rank = intent.getIntExtra("com.jalroren.com.data.rank", -1);

        stateIntent = new Intent("com.jalroren.action.player_intializing");

        AppState.currentFileName = fullName;

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // The listener of an earlier start command is replaced, so it stops listening first.
        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = new CallStateListener(this);

        // Call-state events are only observed when READ_PHONE_STATE is granted; otherwise calls do
        // not affect playback.
        if (checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED){
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }

        try {

            // State 0 is broadcast before preparation; exceptions from the data source or from
            // prepareAsync land in the catch and show a toast.
            stateIntent.putExtra("com.jalroren.state", 0);
            sendBroadcast(stateIntent);
            preparePlayer();

        } catch (Exception ex) {
            if (toast != null) {
                Toast.makeText(getApplicationContext(), "Error playing audio", Toast.LENGTH_LONG).show();
            }
        }

        // Removing before posting keeps a single tick chain running even after repeated start
        // commands.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);

        // Reposts the notification so it shows the new track name.
        if (notificationShowing)
            showNotification();

        // If the process is killed, the system restarts the service with this same intent, which
        // then arrives with a nonzero flag.
        return START_REDELIVER_INTENT;
    }

    public final void preparePlayer() throws IOException {

        // The earlier player is released, as a new one replaces it.
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
        } catch (Exception ex) {
        }

        // Listeners are attached before prepareAsync so that onPrepared and onError reach this
        // service.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);


        // Urls containing "jalroren" are parsed into a Uri and opened with the application
        // context; any other url is passed to the player as a plain string.
        if (url.contains("jalroren")) {
            mediaPlayer.setDataSource(appContext, Uri.parse(url));

            // The network check only warns; preparation goes ahead either way.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                if (toast != null)
                    Toast.makeText(appContext, "Connect to internet to play", Toast.LENGTH_LONG).show();
            }
        } else {
            mediaPlayer.setDataSource(url);
        }

        // Returns at once; playback begins later in onPrepared, or onError is called.
        mediaPlayer.prepareAsync();
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (notificationShowing)
            showNotification();
        // State 2 marks the end of the track.
        sendBroadcast(new Intent("com.jalroren.action.player_intializing").putExtra("com.jalroren.state", 2));
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (notificationShowing)
            showNotification();

        // Every case returns false, so MediaPlayer treats the error as unhandled and then calls
        // onCompletion, which broadcasts state 2.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                if (toast != null)
                    Toast.makeText(this, "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK", Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                if (toast != null)
                    Toast.makeText(this, "MEDIA ERROR SERVER DIED", Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                if (toast != null)
                    Toast.makeText(this, "MEDIA ERROR UNKNOWN", Toast.LENGTH_SHORT).show();
                break;
            default:
                return false;
        }

        return false;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        startPlayback();
    }

    public final void startPlayback() {
        mediaPlayer.start();

        // State 1 is broadcast once playback has started after preparation.
        sendBroadcast(new Intent("com.jalroren.action.player_intializing").putExtra("com.jalroren.state", 1));

        if (notificationShowing)
            showNotification();
    }

    public final void pausePlayback() {
        // Does nothing unless the player is playing, so repeated unplug events don't send state 4
        // again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (notificationShowing)
                showNotification();
            sendBroadcast(new Intent("com.jalroren.action.player_intializing").putExtra("com.jalroren.state", 4));
        }
    }

    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A null or released player throws here; the catch lets the tick reschedule itself
                // anyway.
                if (mediaPlayer.isPlaying()) {
                    int currentDuration = mediaPlayer.getCurrentPosition();
                    int totalDuration = mediaPlayer.getDuration();

                    seekIntent.putExtra("com.jalroren.com.data.full_current_duration", currentDuration);
                    seekIntent.putExtra("com.jalroren.com.data.duration", totalDuration);
                    sendBroadcast(seekIntent);
                }
            } catch (Exception ex) {

            }

            // Reposting itself makes a one-second loop that only handler.removeCallbacks ends.
            handler.postDelayed(this, 1000);
        }
    };

    public final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This branch compares the action with exact case; the other branches ignore case.
            if (intent.getAction().contentEquals("com.jalroren.action.audioprogress")) {
                int seekPos;

                // A missing extra gives 0, which seeks to the start.
                seekPos = intent.getIntExtra("com.jalroren.com.data.extra_data.seekpos", 0);

                try {
                    // A seek request is ignored while paused.
                    if (mediaPlayer.isPlaying()) {
                        // Listeners learn of the seek before it starts; onSeekComplete later sends
                        // state 1.
                        sendBroadcast(new Intent("com.jalroren.action.player_seeking"));
                        handler.removeCallbacks(progressRunnable);
                        mediaPlayer.seekTo(seekPos);
                        handler.removeCallbacks(progressRunnable);
                        // Posting now sends a fresh position right after the seek instead of
                        // waiting up to a second.
                        handler.post(progressRunnable);
                    }
                } catch (Exception ex) {

                }

            } else if (intent.getAction().equalsIgnoreCase("com.jalroren.com.action.toggle_player_state")) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    sendBroadcast(new Intent("com.jalroren.action.player_intializing").putExtra("com.jalroren.state", 4));
                } else{
                    // Resuming needs a positive duration, so a player that has not been prepared
                    // or has no known length stays paused; resuming sends state 3, pausing sends
                    // state 4.
                    if (mediaPlayer.getDuration() > 0) {
                        mediaPlayer.start();
                        sendBroadcast(new Intent("com.jalroren.action.player_intializing").putExtra("com.jalroren.state", 3));
                    }
                }

                // The notification's own Play and Pause action sets this extra, so pressing it
                // posts the notification again with the swapped icon.
                if (intent.getBooleanExtra("com.jalroren.com.data.show_notification", false))
                    showNotification();

                if (notificationShowing)
                    showNotification();

            } else if (intent.getAction().equalsIgnoreCase("com.jalroren.com.action.audio_5sec_back")) {
                // Back skip needs a positive duration; from 12000 ms it seeks to 7000 ms.
                if (mediaPlayer.getDuration() <= 0)
                    return;
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);
            } else if (intent.getAction().equalsIgnoreCase("com.jalroren.com.action.audio_5sec_forward")) {
                // Forward skip has no duration check; from 12000 ms it seeks to 17000 ms.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
            }
            else if (intent.getAction().equalsIgnoreCase("com.jalroren.action.audiostop")) {
                // stopSelf leads to onDestroy, which releases the player and unregisters the
                // receivers.
                stopSelf();
            }
        }
    };

    public final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.jalroren.com.action.show_player_notification")) {
                showNotification();
            } else if (intent.getAction().equalsIgnoreCase("com.jalroren.com.action.hide_player_notification")) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                notificationShowing = false;
            } else if (intent.getAction().equalsIgnoreCase("com.jalroren.com.action.stop_service")) {
                // This action is also the notification's delete intent, so dismissing the
                // notification stops the service.
                stopSelf();
            }
        }
    };

    public NotificationManager notificationManagerCompat;
    public final void showNotification() {

        // The manager is fetched, and on Android 8 and later the channel is created, only on the
        // first call.
        if (notificationManagerCompat == null){
            notificationManagerCompat = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Android 8 and later post a notification only on a channel
            if (Build.VERSION.SDK_INT >= 26)
                notificationManagerCompat.createNotificationChannel(new NotificationChannel("player", "Audio player", NotificationManager.IMPORTANCE_LOW));
        }

        // Current millis cut to an int; it serves only as the request code of the pending intents,
        // while the notification itself always uses id 1.
        final int NOTIFICATION_ID = (int) System.currentTimeMillis();

        // Android 8 and later need the "player" channel created above.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "player") : new Notification.Builder(this);
                String title = "Playing " + fullName;
                builder.setTicker(title);
                builder.setContentTitle(fullName);
                builder.setSmallIcon(R.drawable.mediaplay);

                Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.logo);
                // Before API 27 the large icon is scaled down to the compat maximum size
                if (largeIcon != null && Build.VERSION.SDK_INT < 27) {
                    Resources resources = getResources();
                    int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                        // Keeps the aspect ratio: a 256x128 icon with a 64x64 limit gets scale
                        // min(0.25, 0.5) = 0.25, which gives 64x32. Math.max(1, ...) avoids
                        // division by zero.
                        double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                                (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                                (int) Math.ceil(largeIcon.getHeight() * scale), true);
                    }
                }
                builder.setLargeIcon(largeIcon);
                builder.setPriority(Notification.PRIORITY_MAX);
                // Not ongoing, so the user can dismiss the notification, which fires the delete
                // intent.
                builder.setOngoing(false);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        NOTIFICATION_ID,
                        new Intent("com.jalroren.com.action.stop_service"),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setDeleteIntent(pendingIntent);

                // Opens ActivityCourse with the stored course details; PlaybackStatus uses the
                // same codes as the state broadcasts, 3 while playing and 4 otherwise.
                PendingIntent pendingNotification = PendingIntent.getActivity(
                        getApplicationContext(),
                        NOTIFICATION_ID,
                        new Intent(this, ActivityCourse.class)
                                .putExtra("CourseName", courseName)
                                .putExtra("CampusParam", campus)
                                .putExtra("CourseID", courseId)
                                .putExtra("Token", CredentialStore.getToken(this, campus))
                                .putExtra("UserId", CredentialStore.getUserId(this, campus))
                                .putExtra("name", fullName)
                                .putExtra("CourseColorParam", rank)
                                .putExtra("PlaybackStatus", mediaPlayer.isPlaying() ? 3 : 4),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingNotification);

                // The icon and label show the action the toggle will perform, based on whether
                // playback is running when the notification is built.
                builder.addAction(
                        mediaPlayer.isPlaying() ? R.drawable.mediapause : R.drawable.mediaplay,
                        mediaPlayer.isPlaying() ? "Pause" : "Play",
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                NOTIFICATION_ID,
                                new Intent("com.jalroren.com.action.toggle_player_state").putExtra("com.jalroren.com.data.show_notification", true),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                );

                // The four pending intents share one request code but have different actions or
                // targets, so each stays a separate PendingIntent.
                builder.addAction(
                        R.drawable.back,
                        "5 sec",
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                NOTIFICATION_ID,
                                new Intent("com.jalroren.com.action.audio_5sec_back"),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                );

                builder.addAction(
                        R.drawable.forward,
                        "5 sec",
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                NOTIFICATION_ID,
                                new Intent("com.jalroren.com.action.audio_5sec_forward"),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                );

                // Id 1 matches the cancel(1) calls used to hide it.
                notificationManagerCompat.notify(1, builder.build());

        notificationShowing = true;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // The shared state intent is reused, and putExtra overwrites its earlier state value.
        stateIntent.putExtra("com.jalroren.state", 1);
        sendBroadcast(stateIntent);
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        // Starts false, so a first report of 1 marks the headset as plugged, while a first report
        // of 0 changes nothing and headsetState keeps its initial 1.
        public boolean headsetPlugged = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // Only a change from plugged to unplugged sets headsetState to 0; a replug sets it
                // back to 1.
                if (headsetPlugged && intent.getIntExtra("state", 0) == 0) {
                    headsetPlugged = false;
                    headsetState = 0;
                } else if (!headsetPlugged && intent.getIntExtra("state", 0) == 1) {
                    headsetPlugged = true;
                    headsetState = 1;
                }
            }

            // While headsetState is 0, every delivery of this action pauses playback, even one
            // without a state extra.
            if (headsetState == 0) {
                pausePlayback();
            }
        }
    };
}
