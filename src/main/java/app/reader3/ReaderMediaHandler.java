/*
 * Implements several unrelated callback interfaces at once. Most overrides return fixed answers or
 * do nothing, while a few methods do real work: deletion around the cursor that respects emoji,
 * choice of bitmap sample size, card elevation and padding, MediaCodec creation and start-up, and
 * wiring a reader to a string-decoding download. configureAndStartCodec builds on the static
 * createMediaCodec and owns the new codec until it hands it back wrapped. updateCardElevation
 * always finishes with updateCardPadding, so padding follows every elevation call.
 * createDecodeOptions writes its result into the options object carried by its second argument.
 */
package app.reader3;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.view.Surface;

import androidx.appcompat.widget.x_2;
import androidx.cardview.widget.CardView;
import androidx.emoji2.text.z_2;

import app.annotation.AnnotationRepository;
import app.annotation.AnnotationSyncTask;
import app.annotation.CollectionRepository;
import app.annotation.ConfigStore;
import app.annotation.ShelfDispatcher;

import app.callback.CallbackAction;
import app.callback.ResponseHandler;

import card.RoundRectDrawable;
import card.RoundRectHelper;

import codec.CodecProvider;
import codec.PlaybackListener;
import codec.TrackMatcher;
import codec.VideoFrameSink;

import decoder.DecoderInputBuffer;

import app.di.AppComponent;

import display.ScreenSizes;

import events.ListenerRef;

import extractor.ComparatorItem;
import extractor.ConstantSeekMap;
import extractor.ReaderSession;

import app.reader.http.ReaderHolder;
import app.reader.http.ResponseListener;

import image.ImageSize;

import input.BatchEditor;

import app.io.callbacks.CloseOnFinishCallback;
import app.io.callbacks.StringDecodeCallback;

import java.io.IOException;

import media.PlayerSession;

import net.ReaderTouchListener;
import net.dortavo.SegmentHeader;

import org.readium.sdk.android.SdkErrorHandler;

import playback.StateListener;

import media.player.ListenerRegistry;
import media.player.NoOpListener;
import media.player.PlaybackFailure;
import media.player.PlayerIOException;
import media.player.SourceFactory;

import scaling.SampleMode;
import scaling.ScaleType;

import seeking.Seeker;

import shadow.ElevationDelegate;

import task.DataSource;
import task.DownloadRunnable;

import util.AudioChannelMapper;

public class ReaderMediaHandler implements SdkErrorHandler, ResponseHandler, SourceFactory, PlaybackListener, CodecProvider, StateListener, Seeker {
    public static ReaderMediaHandler instance;

    /**
     * Takes the codec name from the matcher in codecInfo.h and creates the codec inside a trace
     * section labelled with that name, so each codec's creation time shows up in system traces.
     * createByCodecName throws IOException when the codec cannot be created.
     */
    public static MediaCodec createMediaCodec(x_2 codecInfo) throws IOException {
        String name = ((TrackMatcher) codecInfo.h).codecName;
        Trace.beginSection("createCodec:" + name);
        MediaCodec codec = MediaCodec.createByCodecName(name);
        Trace.endSection();
        return codec;
    }

    /**
     * Widens a deletion around the cursor so that emoji spans touching the range are removed whole.
     * Returns whether anything was deleted.
     */
    public static boolean removeEmojiSpans(BatchEditor batchingAllowedEditor, Editable editable, int keyCode, int event, boolean includeEmoji) {
        boolean removed = false;
        // keyCode is the count to extend before the cursor and event the count after it; a null
        // editable or a negative count returns false.
        if (editable != null && keyCode >= 0 && event >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Works only on a collapsed selection, meaning a cursor. A real selection, or no
            // selection (-1), returns false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                if (includeEmoji) {
                    // Walk back by code points; an unpaired surrogate makes the start invalid (-1).
                    int remainingBefore = Math.max(keyCode, 0);
                    int length = editable.length();
                    findStart: {
                        if (selectionStart >= 0 && length >= selectionStart && remainingBefore >= 0) {
                            invalidStart: while (true) {
                                boolean pendingLowSurrogate = false;
                                while (true) {
                                    // All requested code points are consumed and selectionStart
                                    // sits on the first of them. Example: cursor 5, keyCode 2,
                                    // plain text: 5 becomes 4, then 3, so start is 3.
                                    if (remainingBefore == 0) {
                                        break findStart;
                                    }
                                    // When the walk runs past the beginning, start is clamped to
                                    // 0. If a low surrogate is still waiting for its high half,
                                    // the range is invalid instead.
                                    if (--selectionStart < 0) {
                                        if (pendingLowSurrogate) {
                                            break invalidStart;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    // A pair is completed going backwards: the high surrogate
                                    // finishes one code point, so the pair counts as 1. The break
                                    // restarts the outer loop with the flag cleared.
                                    if (pendingLowSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidStart;
                                        }
                                        remainingBefore--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingBefore--;
                                        continue;
                                    }
                                    // A lone high surrogate met going backwards has no low half
                                    // after it, so the start is invalid.
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidStart;
                                    }
                                    pendingLowSurrogate = true;
                                }
                            }
                        }
                        // Reached by an invalidStart break or when the start lies outside the
                        // text.
                        selectionStart = -1;
                    }
                    // Walk forward by code points; an unpaired surrogate makes the end invalid (-1).
                    int remainingAfter = Math.max(event, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            invalidEnd: while (true) {
                                boolean pendingHighSurrogate = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        // Exactly the requested count is consumed, and end is just
                                        // past the last code point. Example: cursor 5, event 1, a
                                        // surrogate pair at 5–6: the walk goes to 6 with the flag
                                        // set, then to 7, so end is 7.
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    // At the end of the text, end keeps editable.length() as its
                                    // result, unless a high surrogate is still waiting for its low
                                    // half.
                                    if (selectionEnd >= end) {
                                        if (pendingHighSurrogate) {
                                            break invalidEnd;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingHighSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidEnd;
                                    }
                                    selectionEnd++;
                                    pendingHighSurrogate = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    // If either side is invalid, nothing is deleted and false is returned.
                    if (selectionStart == -1 || end == -1) {
                        return removed;
                    }
                } else {
                    // Without emoji handling, the counts are plain code units clamped to the text
                    // bounds: cursor 1 with keyCode 3 gives start 0.
                    selectionStart = Math.max(selectionStart - keyCode, 0);
                    end = Math.min(selectionEnd + event, editable.length());
                }
                // Every z_2 span overlapping the range widens it to cover the whole span. Example:
                // range 3–5 and a span at 2–6 widen to 2–6, so a span is never cut in half.
                z_2[] spans = editable.getSpans(selectionStart, end, z_2.class);
                // With no spans in range, no text is deleted here and false is returned.
                if (spans != null && spans.length > 0) {
                    for (z_2 span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    int deleteStart = Math.max(selectionStart, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    // The delete is bracketed by a batch edit, so the editor gets it as one
                    // change.
                    batchingAllowedEditor.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    batchingAllowedEditor.endBatchEdit();
                    removed = true;
                }
            }
        }
        return removed;
    }

    @Override
    public long getDurationUs(ReaderSession parserPassword) {
        return -1L;
    }

    /**
     * Ignores the output buffer and source index; every call sets flags to 4 on the given buffer
     * and returns -4.
     */
    @Override
    public int readSampleData(ConfigStore outputBuffer, DecoderInputBuffer rendererToRelease, int sourceIdRef) {
        rendererToRelease.flags = 4;
        return -4;
    }

    /**
     * Returns true for every message, whether or not it came from an I/O failure.
     */
    @Override
    public boolean handleSdkError(String info, boolean ioException) {
        return true;
    }

    /**
     * Builds a string-decoding data source over the reader's download. An empty SegmentHeader cr
     * is filled through a CallbackAction registered on the reader. The same cr goes to a
     * ConfigStore filter together with lr, so the callback and the filter share it. The charset is
     * read from the reader before any registration.
     */
    public DataSource createDataSource(ReaderTouchListener reader) {
        String charset = reader.charset();
        SegmentHeader cr = new SegmentHeader();
        DownloadRunnable lr = new CloseOnFinishCallback(reader);
        reader.addCallback(new CallbackAction(cr, 1));
        reader.addFilter(new ConfigStore(lr, 12, cr));
        StringDecodeCallback cc = new StringDecodeCallback(this, charset);
        // cc is attached to lr, and the callback and filter are registered, before lr.start runs.
        // cc is both the callback passed to start and the returned source.
        cc.attach(lr);
        lr.start(cc);
        return cc;
    }

    /**
     * Picks BitmapFactory inSampleSize from dest's sample mode. NONE keeps 1, and NONE_SAFE fits
     * the source within the screen size. Other modes first fit to dest's target size by scale
     * type, then grow until the screen limit holds.
     */
    public BitmapFactory.Options createDecodeOptions(ImageSize source, AppComponent dest) {
        int inSampleSize = 1;
        SampleMode mode = (SampleMode) dest.sampleMode;
        if (mode != SampleMode.NONE) {
            int srcHeight = source.height;
            int srcWidth = source.width;
            if (mode != SampleMode.NONE_SAFE) {
                // IN_SAMPLE_POWER_OF_2 limits the factor to powers of two, here and in the
                // screen-limit loop below.
                boolean powerOf2 = mode == SampleMode.IN_SAMPLE_POWER_OF_2;
                ImageSize target = (ImageSize) dest.targetSize;
                int scaleType = ((ScaleType) dest.scaleType).ordinal();
                int targetWidth = target.width;
                int targetHeight = target.height;
                switch (scaleType) {
                    // Scale type ordinal 0 takes the larger ratio. Example: 4000x3000 to 500x500
                    // gives max(8, 6) = 8. The power-of-two loop on the halves 2000x1500 stops at
                    // 4, once 500 and 375 no longer exceed 500.
                    case 0:
                        if (powerOf2) {
                            int wdO2 = srcWidth / 2;
                            int hgtO2 = srcHeight / 2;
                            for (inSampleSize = 1; wdO2 / inSampleSize > targetWidth || hgtO2 / inSampleSize > targetHeight; inSampleSize *= 2) {
                            }
                            break;
                        }
                        inSampleSize = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                        break;
                    // Ordinal 1 takes the smaller ratio, and in power-of-two mode it stops
                    // doubling once either half fits. Same example: min(8, 6) = 6, and the loop
                    // stops at 4 because 500 > 500 fails.
                    case 1:
                        if (powerOf2) {
                            int wdO2 = srcWidth / 2;
                            int hgtO2 = srcHeight / 2;
                            for (inSampleSize = 1; wdO2 / inSampleSize > targetWidth && hgtO2 / inSampleSize > targetHeight; inSampleSize *= 2) {
                            }
                            break;
                        }
                        inSampleSize = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                        break;
                    // Any other scale type leaves sampling at 1.
                    default:
                        inSampleSize = 1;
                        break;
                }

                // Integer division gives 0 when the source is smaller than the target, for example
                // 300 / 500; the floor of 1 keeps the factor valid.
                if (inSampleSize < 1) {
                    inSampleSize = 1;
                }

                // Keep the decoded bitmap within the maximum supported size.
                ImageSize maxSize = ScreenSizes.screenSize;
                int maxWidth = maxSize.width;
                // Example: 4000x3000 against a 1080x1920 screen, starting at 1 without
                // power-of-two: widths 4000, 2000 and 1333 exceed 1080, 1000 fits, so the factor
                // is 4.
                while (srcWidth / inSampleSize > maxWidth || srcHeight / inSampleSize > maxSize.height) {
                    if (powerOf2) {
                        inSampleSize *= 2;
                        continue;
                    }
                    inSampleSize++;
                }
            } else {
                ImageSize maxSize = ScreenSizes.screenSize;
                // The same limit is computed directly with rounded-up ratios: 4000x3000 on
                // 1080x1920 gives max(ceil 3.7, ceil 1.56) = max(4, 2) = 4.
                inSampleSize = Math.max((int) Math.ceil((float) srcWidth / maxSize.width), (int) Math.ceil((float) srcHeight / maxSize.height));
            }
        }
        // The options object belongs to dest; it is changed in place and the same instance is
        // returned.
        BitmapFactory.Options options = (BitmapFactory.Options) dest.options;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Only the first value is applied; fl6 is ignored.
     */
    public void applyElevation(float fl, float fl6, ElevationDelegate elevationDelegate) {
        elevationDelegate.setElevation(fl);
    }

    public void updateCardElevation(AnnotationSyncTask lastOverlayColor, float currentElev) {
        RoundRectDrawable n = (RoundRectDrawable) lastOverlayColor.background;
        CardView cardView = (CardView) lastOverlayColor.cardView;
        boolean usePadding = cardView.mCompatPadding;
        boolean preventCornerOverlap = cardView.mPreventCornerOverlap;
        // The drawable is touched only when the elevation or either CardView flag differs from its
        // stored copy, which avoids needless bounds updates and redraws.
        if (currentElev != n.elevation || n.compatPadding != usePadding || n.preventCornerOverlap != preventCornerOverlap) {
            n.elevation = currentElev;
            n.compatPadding = usePadding;
            n.preventCornerOverlap = preventCornerOverlap;
            // Bounds are recomputed from the new values, and invalidateSelf then schedules a
            // redraw with them.
            n.updateBounds(null);
            n.invalidateSelf();
        }
        // Padding is refreshed even when nothing changed.
        updateCardPadding(lastOverlayColor);
    }

    public void updateCardPadding(AnnotationSyncTask lastOverlayColor) {
        CardView cardView = (CardView) lastOverlayColor.cardView;
        // Without compat padding, the card gets no padding at all.
        if (!cardView.mCompatPadding) {
            lastOverlayColor.setPadding(0, 0, 0, 0);
            return;
        }
        RoundRectDrawable n = (RoundRectDrawable) (Drawable) lastOverlayColor.background;
        float currentElev = n.elevation;
        float maxShadow = n.shadowSize;
        // Padding is rounded up to whole pixels, so 4.2 becomes 5. Horizontal padding goes on left
        // and right, vertical padding on top and bottom.
        int horizontalPadding = (int) Math.ceil(RoundRectHelper.calculateHorizontalPadding(currentElev, maxShadow, cardView.mPreventCornerOverlap));
        int verticalPadding = (int) Math.ceil(RoundRectHelper.calculateVerticalPadding(currentElev, maxShadow, ((CardView) lastOverlayColor.cardView).mPreventCornerOverlap));
        lastOverlayColor.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Only formats carrying DRM init data get a session: a holder wrapping a PlayerIOException
     * with code 6001 around a PlaybackFailure. Formats without DRM data get null.
     */
    @Override
    public ReaderHolder createDrmSession(ListenerRegistry localLooper, PlayerSession listener) {
        if (listener.drmInitData == null) {
            return null;
        }
        return new ReaderHolder(new PlayerIOException(new PlaybackFailure(), 6001));
    }

    @Override
    public NoOpListener createMediaPeriod(ListenerRegistry mediaPeriodId, PlayerSession allocator) {
        return NoOpListener.INSTANCE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getTrackType(PlayerSession format) {
        // 1 for formats with DRM init data, 0 otherwise.
        return format.drmInitData != null ? 1 : 0;
    }

    @Override
    public boolean isSecurePlaybackSupported(String codecMimeType, String profile, MediaCodecInfo.CodecCapabilities levelAndChannelCount) {
        // True only for the exact pair codecMimeType "secure-playback" and profile "video/avc";
        // the capabilities are not consulted.
        return "secure-playback".equals(codecMimeType) && "video/avc".equals(profile);
    }

    @Override
    public int getCodecCount() {
        return MediaCodecList.getCodecCount();
    }

    @Override
    public MediaCodecInfo getCodecInfo(int cwData) {
        // cwData must be in [0, getCodecCount()), or MediaCodecList throws
        // IllegalArgumentException.
        return MediaCodecList.getCodecInfoAt(cwData);
    }

    @Override
    public VideoFrameSink configureAndStartCodec(x_2 runtime) throws IOException {
        // Declared outside the try so the catch can release a codec that was created but failed
        // later.
        MediaCodec codec = null;
        try {
            codec = createMediaCodec(runtime);
            Trace.beginSection("configureCodec");
            MediaFormat mediaFormat = (MediaFormat) runtime.i;
            Surface surface = (Surface) runtime.k;
            MediaCrypto mediaCrypto = (MediaCrypto) runtime.l;
            int flags = 0;
            // Without an output surface, newer platforms are configured with flag 8 (detached surface)
            // when the codec supports it.
            if (surface == null && AudioChannelMapper.sdkInt >= 35) {
                if (codec.getCodecInfo().getCapabilitiesForType(mediaFormat.getString(MediaFormat.KEY_MIME)).isFeatureSupported("detached-surface")) {
                    flags = 8;
                }
            }
            // configure must come before start; starting a codec that was never configured throws
            // IllegalStateException.
            codec.configure(mediaFormat, surface, mediaCrypto, flags);
            Trace.endSection();
            Trace.beginSection("startCodec");
            codec.start();
            Trace.endSection();
            return new ShelfDispatcher(codec, (AnnotationRepository) runtime.m);
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            throw e;
        }
    }

    /**
     * prepare, stopPlayback, release, attachListener and seekToUs do nothing. isCancelled,
     * isLoading and supportsAdaptive always return false.
     */
    @Override
    public void prepare() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int getBufferedPosition(long x) {
        return 0;
    }

    @Override
    public void stopPlayback() {
    }

    @Override
    public void release() {
    }

    @Override
    public void attachListener(Looper h, ListenerRef lp) {
    }

    @Override
    public void seekToUs(long time) {
    }

    @Override
    public void handleResponse(ReaderTouchListener oc, ResponseListener ct) {
        // The given listener becomes a filter on the reader, then a CollectionRepository built
        // with 20 is added as a callback.
        oc.addFilter(ct);
        oc.addCallback(new CollectionRepository(20));
    }

    @Override
    public ComparatorItem getSeekMap() {
        // The duration value is Long.MIN_VALUE + 1.
        return new ConstantSeekMap(-9223372036854775807L);
    }

    @Override
    public boolean supportsAdaptive(String name, MediaCodecInfo.CodecCapabilities videoCaps) {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
