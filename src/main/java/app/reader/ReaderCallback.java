package app.reader;

import analytics.DecoderCounters;
import analytics.EventSource;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.a_2;
import androidx.fragment.app.l0_2;
import androidx.fragment.app.u_2;
import androidx.media3.common.Metadata;

import app.annotation.AnnotationRepository;

import collect.EmptyTrackGroups;
import collect.MediaItemList;
import collect.ResultSink;

import common.AudioChannelMapper;
import common.ChunkSink;
import common.DataCallback;
import common.DataSpec;

import content.ContentInfoBuilder;
import content.ContentInfoBuilderBase;
import content.ContentInfoCompat;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import events.Chunk;
import events.EventQueue;
import events.TimedEvent;

import extractor.MediaSourceEvents;
import extractor.SampleQueue;
import extractor.SampleWriter;
import extractor.SeekMap;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import handlers.ColorSelectedHandler;

import headers.HeaderListener;

import ime.ContentInfo;

import app.reader.http.ReaderHolder;

import java.net.SocketTimeoutException;
import java.util.List;

import media.AdaptiveSourceOptions;
import media.FragmentTransactionHelper;
import media.MediaEventListener;
import media.PlayerEvent;
import media.PlayerSession;
import media.TrackGroupInfo;

import app.reader2.AnnotationListFragment;

import player.FormatHolder;
import player.ItemCounter;
import player.ReaderFragment2;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

import source.LoadCallback;
import source.StreamSource;
import source.TrackSampleSource;

import text.CueGroup;

import tracks.SessionObserver;
import tracks.TrackKeys;
import tracks.TrackMatcher;

import ui.ClickCallback;

public final class ReaderCallback implements MediaSourceEvents, HeaderListener, DataCallback, ErrorHandler, SessionObserver, ClickCallback, LoadCallback, ChunkSink {
    // Selects which of the implemented callbacks this instance serves.
    public final int kind;
    public final Object target;

    /**
     * kind picks the branch in accept and applyTo, and target is cast to the type that branch
     * expects, so a kind must be paired with a matching target.
     */
    public ReaderCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object chunk) {
        switch (this.kind) {
            case 20:
                Chunk received = (Chunk) chunk;
                EventQueue queue = (EventQueue) this.target;
                queue.getClass();
                TimedEvent event = new TimedEvent(received.timestamp, ColorSelectedHandler.combine(received.payload, received.details));
                // Every event is queued even when it falls below the threshold; only dispatch is
                // skipped.
                queue.events.add(event);
                long threshold = queue.threshold;
                // An unset threshold lets every event through.
                if (threshold == -9223372036854775807L || received.timestamp >= threshold) {
                    queue.dispatch(event);
                }
                return;
            default:
                ((ResultSink) this.target).add((Chunk) chunk);
                return;
        }
    }

    @Override
    public int matchScore(Object matcher) {
        TrackMatcher trackMatcher = (TrackMatcher) matcher;
        trackMatcher.getClass();
        PlayerSession session = (PlayerSession) this.target;
        String sessionKey = session.key;
        String matcherKey = trackMatcher.key;
        // A session matches by its own key or by the alternate key; the score is 1 only when a key
        // matches and the matcher also accepts the session.
        boolean keyMatches = matcherKey.equals(sessionKey) || matcherKey.equals(TrackKeys.alternateKey(session));
        if (keyMatches && trackMatcher.matches(session, false)) {
            return 1;
        }
        return 0;
    }

    @Override
    public EmptyTrackGroups createTrackGroups(int i, TrackGroupInfo info, int[] trackStates) {
        ResultSink builder = MediaItemList.builder();
        // One sample source per track in the group; trackStates must hold at least info.length
        // entries.
        for (int j = 0; j < info.length; j++) {
            int k = trackStates[j];
            StreamSource source = (StreamSource) this.target;
            builder.add(new TrackSampleSource(i, info, j, source, k));
        }
        return builder.build();
    }

    @Override
    public void applyTo(Object listener) {
        switch (this.kind) {
            case 2:
                ((MediaEventListener) listener).onOptionsChanged((AdaptiveSourceOptions) this.target);
                return;
            case 3:
                ((MediaEventListener) listener).onPlayerEvent((PlayerEvent) this.target);
                return;
            case 4:
                ((MediaEventListener) listener).onCueGroup((CueGroup) this.target);
                return;
            case 5:
                ((MediaEventListener) listener).onOptionsChanged(((ReaderFragment2) this.target).state.options);
                return;
            case 6:
                ((MediaEventListener) listener).onMetadata((Metadata) this.target);
                return;
            case 7:
                ((MediaEventListener) listener).onListChanged((List) this.target);
                return;
            case 9:
                ((DecoderCounters) listener).formatHolder = (FormatHolder) this.target;
                return;
            case 10:
                DecoderCounters counters = (DecoderCounters) listener;
                int i = counters.primaryTotal;
                ItemCounter item = (ItemCounter) this.target;
                // Adds the item's counts onto the running totals, so applying the same item twice
                // counts it twice.
                counters.primaryTotal = i + item.primary;
                counters.secondaryTotal += item.secondary;
                return;
            default:
                ((DecoderCounters) listener).getClass();
                return;
        }
    }

    @Override
    public void feedSamples(long offset, DataSpec data) {
        SampleWriter.write(offset, data, (SampleQueue[]) ((AnnotationRepository) this.target).queues);
    }

    @Override
    public long clampPosition(long position) {
        SeekMap map = (SeekMap) this.target;
        // Converts a position in microseconds to an index by rate and clamps it to 0..count-1; for
        // example rate 44100 and position 500000 give 22050. A count of 0 makes the upper bound
        // -1.
        return AudioChannelMapper.constrain((map.rate * position) / 1000000L, 0L, map.count - 1L);
    }

    public boolean commitContent(ReaderHolder holder, int flags, Bundle bundle) {
        // Bit 1 of flags asks for a read grant on the content URI; on API 25 and later the grant
        // must be taken before the content is handed on, and a failed request rejects the commit.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((ContentInfo) holder.content).requestPermission();
            } catch (Exception e) {
                return false;
            }
            Object unwrapped = ((ContentInfo) holder.content).unwrap();
            // The caller's bundle is copied rather than modified, and a null bundle gets a fresh
            // one, so the added extra never leaks back into the caller's object.
            Bundle opts = bundle == null ? new Bundle() : new Bundle(bundle);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) unwrapped);
            bundle = opts;
        }
        ContentInfo info = (ContentInfo) holder.content;
        ClipData clip = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
        ContentInfoBuilderBase builder;
        // From API 31 the platform builder is used; older releases fill the fallback builder's
        // fields directly, with the same clip and source value 2 in both paths.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new com.google.gson.internal.f_2(clip, 2);
        } else {
            ContentInfoBuilder fallback = new ContentInfoBuilder();
            builder = fallback;
            fallback.clip = clip;
            fallback.source = 2;
        }
        builder.setLinkUri(info.getLinkUri());
        builder.setExtras(bundle);
        // ContentInfoCompat.receive returns the part the view did not consume, so true means the
        // whole content was accepted; a non-null remainder reports failure to the caller.
        return ContentInfoCompat.receive((AppCompatEditText) this.target, builder.build()) == null;
    }

    @Override
    public Throwable handleError(RetrofitError error) {
        Exception exc;
        error.getKind().name();
        // Network failures become short messages without the original cause; a timeout is told
        // apart from any other connection loss.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            if (error.getCause() instanceof SocketTimeoutException) {
                exc = new Exception("Connection timeout.");
            } else {
                exc = new Exception("No connection.");
            }
        } else {
            Response response = error.getResponse();
            // Only a 401 from a signed-in, non-anonymous user sends the unauthorized broadcast;
            // the broadcast is limited to this package and this activity class. The error is still
            // wrapped and returned either way.
            if (response != null && response.getStatus() == 401) {
                boolean loggedIn = AppContainer.settings.isLoggedIn();
                boolean anonymous = AppContainer.settings.isAnonymous();
                if (loggedIn && !anonymous) {
                    Intent intent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_WEBSERVICE_UNAUTHORIZED");
                    Context context = (Context) this.target;
                    intent.setPackage(context.getPackageName());
                    intent.setClass(context, ShelfActivity.class);
                    context.sendBroadcast(intent);
                }
            }
            exc = new Exception(error);
        }
        return exc;
    }

    @Override
    public void updateFragments() {
        PersonalSpaceActivity activity = (PersonalSpaceActivity) this.target;
        u_2 slideshowListFragment = activity.slideshowListFragment;
        // Which list was visible is read before the fragments are replaced, because the new
        // fragments have no visibility of their own yet.
        boolean slideshowShown = slideshowListFragment != null && slideshowListFragment.Q();
        // When the download queue is enabled both list fragments are rebuilt from the current
        // intent, and the one that was visible stays visible; otherwise only the annotation list
        // is rebuilt and shown.
        if (AppContainer.downloadQueue.isEnabled()) {
            l0_2 manager = activity.i0();
            a_2 transaction = FragmentTransactionHelper.begin(manager, manager);
            transaction.h(activity.slideshowListFragment);
            transaction.h(activity.annotationListFragment);
            transaction.d(false);
            Intent intent = activity.getIntent();
            SlideshowListFragment slideshowFragment = new SlideshowListFragment();
            slideshowFragment.t0(androidx.appcompat.app.a_2.h0(intent));
            activity.slideshowListFragment = slideshowFragment;
            Intent annotationIntent = activity.getIntent();
            AnnotationListFragment annotationFragment = new AnnotationListFragment();
            annotationFragment.t0(androidx.appcompat.app.a_2.h0(annotationIntent));
            activity.annotationListFragment = annotationFragment;
            l0_2 manager2 = activity.i0();
            a_2 transaction2 = FragmentTransactionHelper.begin(manager2, manager2);
            transaction2.e(R.id.slideshow_list_container, activity.slideshowListFragment, null, 1);
            transaction2.e(R.id.annotation_list_container, activity.annotationListFragment, null, 1);
            transaction2.d(false);
            if (slideshowShown) {
                l0_2 manager3 = activity.i0();
                a_2 transaction3 = FragmentTransactionHelper.begin(manager3, manager3);
                transaction3.j(activity.slideshowListFragment);
                transaction3.g(activity.annotationListFragment);
                transaction3.d(false);
            } else {
                l0_2 manager4 = activity.i0();
                a_2 transaction4 = FragmentTransactionHelper.begin(manager4, manager4);
                transaction4.j(activity.annotationListFragment);
                transaction4.g(activity.slideshowListFragment);
                transaction4.d(false);
            }
        } else {
            l0_2 manager5 = activity.i0();
            a_2 transaction5 = FragmentTransactionHelper.begin(manager5, manager5);
            transaction5.h(activity.annotationListFragment);
            transaction5.d(false);
            Intent intent2 = activity.getIntent();
            AnnotationListFragment annotationFragment2 = new AnnotationListFragment();
            annotationFragment2.t0(androidx.appcompat.app.a_2.h0(intent2));
            activity.annotationListFragment = annotationFragment2;
            l0_2 manager6 = activity.i0();
            a_2 transaction6 = FragmentTransactionHelper.begin(manager6, manager6);
            transaction6.e(R.id.annotation_list_container, activity.annotationListFragment, null, 1);
            transaction6.d(false);
            l0_2 manager7 = activity.i0();
            manager7.getClass();
            a_2 transaction7 = new a_2(manager7);
            transaction7.j(activity.annotationListFragment);
            transaction7.d(false);
        }
    }

    public ReaderCallback(EventSource source, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * This constructor always uses kind 11, which applyTo handles through its default branch; the
     * timestamp and source are not kept.
     */
    public ReaderCallback(EventSource source, Object target, long timestamp) {
        this.kind = 11;
        this.target = target;
    }
}
