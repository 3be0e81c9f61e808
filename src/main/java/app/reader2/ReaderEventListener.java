/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package app.reader2;

public interface ReaderEventListener {
}
