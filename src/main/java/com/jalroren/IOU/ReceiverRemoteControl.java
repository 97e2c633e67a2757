/*
 * Turns media button presses into the app's own broadcasts for AudioPlayService. onReceive keeps
 * only media button intents that carry a key-down event. It maps the key code to a toggle, stop,
 * forward or back action and sends that as a new intent. Play and pause first check
 * AudioPlayService's shared mediaPlayer, so they toggle only when the state would change.
 */
package com.jalroren.IOU;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jalroren.Helpers.AudioPlayService;

/**
 * Passes headset and media buttons on to AudioPlayService as its control broadcasts.
 */
public class ReceiverRemoteControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down counts, so a press, which sends both down and up, fires once.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // PLAY only starts a paused track and PAUSE only pauses a playing one.
                try {
                    if (AudioPlayService.mediaPlayer.isPlaying() == (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) return;
                } catch (RuntimeException e) {
                    return; // no player yet, or one already released: there is nothing to toggle
                }
                // otherwise it toggles, as PLAY_PAUSE does
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = "com.jalroren.com.action.toggle_player_state";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "com.jalroren.action.audiostop";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "com.jalroren.com.action.audio_5sec_forward";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "com.jalroren.com.action.audio_5sec_back";
                break;
            default:
                return;
        }
        // The intent has no extras or target, so any receiver registered for the action gets it.
        context.sendBroadcast(new Intent(action));
    }
}
