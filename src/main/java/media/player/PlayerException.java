/*
 * Abstract checked exception that declares no members, so it is usable only through subclasses.
 */
package media.player;

public abstract class PlayerException extends Exception {


}
