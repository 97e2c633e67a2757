/*
 * Robolectric tests for AudioPlayService, driven by broadcasts and media-button intents. Setup
 * registers 60 s of media info for the test path and listens for the player-initializing
 * broadcast, collecting each state extra in order. It then creates and starts the service with
 * URL, name and campus extras and idles the main looper so startup completes. Each test sends
 * broadcasts and idles the looper so the receivers run. It then compares the collected state list
 * and checks the static media player.
 */
package com.jalroren.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.jalroren.IOU.ReceiverRemoteControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayServiceTest {
    static final String URL = "/sdcard/IOU/Degree/Databases/Week 1/intro.mp3";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * States from the service's broadcasts in arrival order; -1 would mark a broadcast without the
     * extra.
     */
    final List<Integer> states = new ArrayList<>();
    ServiceController<AudioPlayService> controller;
    AudioPlayService service;

    @Before
    public void startService() {
        // Without registered media info the shadow player cannot prepare this path; the duration
        // is 60000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("com.jalroren.state", -1));
            }
        }, new IntentFilter("com.jalroren.action.player_intializing"));
        Intent intent = new Intent(app, AudioPlayService.class).putExtra("com.jalroren.com.data.url", URL).putExtra("com.jalroren.com.data.full_name", "intro")
                .putExtra("com.jalroren.com.data.Campus", "Degree");
        // Start id 1; a later startCommand(0, 2) delivers the same intent as a second start.
        controller = Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        ShadowLooper.idleMainLooper();
    }

    void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsAndShowsItsNotification() {
        // Startup alone reports 0, then 1.
        assertEquals(List.of(0, 1), states);
        // another track replaces the player, and the old one is released
        MediaPlayer first = AudioPlayService.mediaPlayer;
        // A second start puts a new player in the static field; the old one reaching END shows it
        // was released.
        controller.startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        send("com.jalroren.com.action.show_player_notification");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("intro", notification.extras.getString(Notification.EXTRA_TITLE));
        // Notification id 1 carries the track name as its title and three actions.
        assertEquals(3, notification.actions.length);

        // swiping it away stops the service
        send("com.jalroren.com.action.stop_service");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void obeysItsControls() {
        // Two toggles append 4 and then 3 after the startup states.
        send("com.jalroren.com.action.toggle_player_state");
        send("com.jalroren.com.action.toggle_player_state");
        assertEquals(List.of(0, 1, 4, 3), states);

        // Idling 12 s of looper time moves the shadow player to 12000 ms, and stepping 5 s back
        // gives 7000.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(12000, AudioPlayService.mediaPlayer.getCurrentPosition());
        send("com.jalroren.com.action.audio_5sec_back");
        assertEquals(7000, AudioPlayService.mediaPlayer.getCurrentPosition());

        // PAUSE only pauses and PLAY only plays; PLAY_PAUSE toggles
        states.clear();
        // Repeated keys add nothing: the second PAUSE and the second PLAY are no-ops, so five keys
        // give 4, 3, 4.
        for (int key : new int[] {KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE}) {
            new ReceiverRemoteControl().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(4, 3, 4), states);

        // The stop action makes the service stop itself; destroying it then broadcasts 2 as the
        // last state.
        send("com.jalroren.action.audiostop");
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(2, (int) states.get(states.size() - 1));
    }

    @Test
    public void pausesForHeadsetAndCalls() {
        // Sticky broadcasts keep the last plug value for later receivers; plugging in (1) then
        // unplugging (0) adds 4.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0, 1, 4), states);

        send("com.jalroren.com.action.toggle_player_state");
        // After the toggle adds 3, a ringing call adds 4 and going idle adds 1, after which the
        // player is playing again.
        service.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        service.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0, 1, 4, 3, 4, 1), states);
        assertTrue(AudioPlayService.mediaPlayer.isPlaying());
    }
}
