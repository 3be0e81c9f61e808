/*
 * Contract for creating per-session objects from a listener registry and reporting a session's
 * track type. It also covers attaching to a looper and prepare and release calls; DEFAULT is one
 * shared ReaderMediaHandler.
 */
package media.player;

import common.PlayerSession;

import android.os.Looper;

import services.AppServices;

import app.reader3.ReaderMediaHandler;
import app.reader.http.ReaderHolder;

public interface SourceFactory {

    ReaderMediaHandler DEFAULT = new ReaderMediaHandler();

    NoOpListener createMediaPeriod(ListenerRegistry registry,PlayerSession session);

    int getTrackType(PlayerSession session);

    void attachListener(Looper looper, AppServices appServices);

    ReaderHolder createDrmSession(ListenerRegistry registry, PlayerSession session);

    void prepare();

    void release();
}
