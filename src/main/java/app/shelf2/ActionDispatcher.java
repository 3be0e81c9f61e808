/*
 * Turns a stored mode into one of two static SyncHandler calls. dispatch runs runPrimaryAction for
 * mode 0 and runSecondaryAction for any other value, always passing the stored target.
 */
package app.shelf2;

import app.sync.SyncHandler;

/**
 * Actions lancees depuis la page de splash.
 */
public final class ActionDispatcher {

    public final SyncHandler target;
    public final int mode;

    public ActionDispatcher(SyncHandler target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    public final void dispatch() {
        switch (mode) {
            case 0:
                SyncHandler.runPrimaryAction(target);
                break;
            default:
                SyncHandler.runSecondaryAction(target);
                break;
        }
    }
}
