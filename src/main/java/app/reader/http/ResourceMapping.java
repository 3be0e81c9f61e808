/*
 * Holds a Pattern and a LocalServer together; it has no behavior of its own.
 */
package app.reader.http;

import app.reader3.LocalServer;

import java.util.regex.Pattern;

public final class ResourceMapping {
    public Pattern pattern;
    public LocalServer server;
}
