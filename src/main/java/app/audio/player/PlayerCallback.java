/*
 * Playback events a player reports: pause, stop, release, error, play, ready.
 */
package app.audio.player;

public interface PlayerCallback {
    void onPause();
    void onStop();
    void onRelease();
    void onError(String error);
    void onPlay();
    void onReady();
}
