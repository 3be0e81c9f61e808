package app.shelf;

/**
 * Marks the screen that runs a .jdp import (ImportActivity).
 */
public interface ImportCallbacks {
}
