package app.courses;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalroren.Helpers.AudioPlayService;

/**
 * Pauses the shared AudioPlayService player while a call rings or is answered, and resumes it when
 * the line goes idle.
 */
public final class CallStateListener extends PhoneStateListener {

    public final AudioPlayService service;

    public CallStateListener(AudioPlayService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                MediaPlayer player = AudioPlayService.mediaPlayer;
                if (player != null) {
                    if (player.isPlaying()) {
                        //pause audio and set "the player was playing" to true so that the player
                        // is resumed after the call
                        service.pausePlayback();
                        // started is set only if audio was actually playing, so going idle never
                        // starts audio that was stopped before the call.
                        service.started = true;//the player was playing
                    }
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                if (AudioPlayService.mediaPlayer != null) {
                    if (service.started) {
                        //start playing audio again
                        service.started = false;
                        service.startPlayback();
                    }
                }
                break;
        }
    }
}
