/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package media.player;

public final class PlaybackFailure extends Exception {

}
