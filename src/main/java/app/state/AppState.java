package app.state;

/**
 * Playback state shared between the audio service and the player.
 */
public final class AppState {
    /** The name of the track the audio service plays, or null. */
    public static volatile String currentFileName;
}
