/*
 * Holds one shared Random, created when the class loads, for callers to draw from.
 */
package app.support;

import java.util.Random;

public abstract class RandomHolder {
    public static final Random random = new Random();
}
