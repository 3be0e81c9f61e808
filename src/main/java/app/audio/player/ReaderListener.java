package app.audio.player;

/**
 * Close listener of the multi-track audio player view: the view keeps it and, when its close
 * button is pressed, hands the close over to the reader that set it.
 */
public interface ReaderListener {
}
