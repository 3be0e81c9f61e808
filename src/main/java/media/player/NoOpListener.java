/*
 * Stateless listener whose onEvent does nothing, with INSTANCE as a shared instance.
 */
package media.player;

public final class NoOpListener {

    public static final NoOpListener INSTANCE = new NoOpListener();

    public NoOpListener() {

    }

    public void onEvent() {

    }
}
