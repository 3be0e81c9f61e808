package app.annotation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import androidx.cardview.widget.CardView;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.r_2;
import androidx.fragment.app.w0_2;

import app.api.ApiClient;
import app.api.ResultListener;
import app.async2.ResultCallback;
import app.callbacks2.ClickCallback;
import app.cue.CssParser;
import app.cue.CueStyle;
import app.cue.PageEventHandler;
import app.cue.PageHandlerHost;
import app.cue.TimedCue;
import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSession;
import app.di.AuthSource;
import app.di.ShelfListener;
import app.dialog.StorageChoiceListener;
import app.download.AppContainer;
import app.extractor.BookCoverAdapter;
import app.extractor.ComparatorItem;
import app.extractor.PageIndex;
import app.extractor.StreamExtractor;
import app.media.Checks;
import app.media.ChunkSink;
import app.media.ColorParser;
import app.media.DataSpec;
import app.media.DeviceInfo;
import app.media.DownloadRunnable;
import app.media.ReaderFragment2;
import app.media.ReaderTouchListener;
import app.model.Book;
import app.model.Message2;
import app.os.CancelListener;
import app.output.Extractor;
import app.playback.CueOutput;
import app.reader.http.ResponseListener;
import app.reader4.FragmentTransactionHelper;
import app.reader4.HeaderParseException;
import app.storage.ShelfDatabase;
import app.subtitle.CueParser;
import app.subtitle.SeekRequest;
import app.subtitle.TimeIndex;
import app.sync.SlideSync;
import app.sync.SlideshowCallback;
import app.sync.SlideshowSync;
import app.tracks.EmptyTrackGroups;
import app.tracks.MediaItemList;
import app.util3.AccountPrefs;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;
import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.mime.TypedString;

/**
 * One type serving many callback roles. kind picks the behavior, and first and second hold
 * collaborators whose types depend on the constructor used. Each method casts them to the types it
 * expects, so calling it on an instance built for another role throws ClassCastException.
 */
public final class AnnotationSyncTask implements AuthCallback, CancelListener, CueParser, ComparatorItem, ClickCallback, ResultCallback, ResultListener, StorageChoiceListener {

    public static AnnotationSyncTask instance;
    public final int kind;

    public Object first;
    public Object second;

    public AnnotationSyncTask(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Kind 5 keeps a 4-byte bit reader in first for reading program entries one at a time.
     */
    public AnnotationSyncTask(StreamExtractor extractor) {
        this.kind = 5;
        this.second = extractor;
        this.first = new ReaderTouchListener(4, new byte[4]);
    }

    /**
     * Lazily creates the shared kind-0 instance. The arguments count only on the first call; later
     * calls return the existing instance unchanged.
     */
    public static synchronized AnnotationSyncTask getInstance(n_2 databaseHelper, BookEntityDataMapper bookEntityDataMapper) {
        if (instance == null) {
            instance = new AnnotationSyncTask(databaseHelper, 0, bookEntityDataMapper);
        }
        return instance;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onResult(ReaderFragment2 readerFragment2, Extractor extractor, PageIndex pageIndex) {
    }

    /**
     * Acts only when the first byte is 0 and the high bit of the second byte is set; otherwise it
     * returns without reading further. It then skips 6 more header bytes and reads 4-byte entries.
     */
    @Override
    public void parseProgramAssociation(DataSpec data) {
        if (data.readUnsignedByte() != 0) {
        } else if ((data.readUnsignedByte() & 128) == 0) {
        } else {
            data.skipBytes(6);
            // Trailing bytes short of 4 are ignored. For example, 14 bytes left gives 3 entries.
            int programCount = data.bytesLeft() / 4;
            int index = 0;
            while (true) {
                StreamExtractor extractor = (StreamExtractor) second;
                if (index >= programCount) {
                    extractor.getClass();
                    // Reached only after every entry has been read.
                    extractor.readers.remove(0);
                    return;
                }
                ReaderTouchListener readerTouchListener = (ReaderTouchListener) first;
                data.readBytes(readerTouchListener.data, 0, 4);
                // The 4-byte buffer is reused for every entry, so the bit position must go back to
                // 0.
                readerTouchListener.setPosition(0);
                // Entry layout is 16 bits of number, 3 skipped bits and a 13-bit pid (0 to 8191),
                // 32 bits in total.
                int programNumber = readerTouchListener.readBits(16);
                readerTouchListener.skipBits(3);
                // Entries numbered 0 register no reader, but their 13 bits are still skipped to
                // stay aligned.
                if (programNumber != 0) {
                    int pid = readerTouchListener.readBits(13);
                    // A pid already present is not registered again, so readerCount counts only
                    // new readers.
                    if (extractor.readers.get(pid) == null) {
                        extractor.readers.put(pid, new BookCoverAdapter(new DownloadRunnable(extractor, pid)));
                        extractor.readerCount++;
                    }
                    index++;
                } else {
                    readerTouchListener.skipBits(13);
                    index++;
                }
            }
        }
    }

    @Override
    public void onResult(Exception exception, Object obj) {
        // obj must be a String. It is stored on second before first hears of the exception, so the
        // listener already sees it.
        String value = (String) obj;
        ((r_2) second).h = value;
        ((ResponseListener) first).onException(exception);
    }

    @Override
    public TimeIndex parseBytes(byte[] bytes, int offset, int length) {
        return FragmentTransactionHelper.parseAll(this, bytes, length);
    }

    /**
     * Parses a text cue format: a validated header, then blocks of STYLE, NOTE or cues, each ended
     * by an empty line. first must be a DataSpec and second a CssParser, as set up by the int
     * constructor for kinds other than 9 and 11.
     */
    @Override
    public void parseSubtitles(byte[] bytes, int offset, int length, SeekRequest seekRequest, ChunkSink chunkSink) {
        DataSpec dataSpec = (DataSpec) this.first;
        // The limit becomes offset + length, so reading stops at the end of the slice. For
        // example, offset 10 and length 100 read bytes 10 to 109.
        dataSpec.reset(offset + length, bytes);
        dataSpec.setPosition(offset);
        ArrayList arrayList = new ArrayList();
        try {
            PageHandlerHost.validateHeader(dataSpec);
        } catch (HeaderParseException e) {
            throw new IllegalArgumentException(e);
        }
        // Skip the rest of the header block.
        while (!TextUtils.isEmpty(dataSpec.readLine(StandardCharsets.UTF_8))) {
        }
        ArrayList arrayList2 = new ArrayList();
        while (true) {
            // 0 = end of input, 1 = comment block, 2 = style block, 3 = cue block
            int blockType = -1;
            int blockStart = 0;
            // Runs once per block, since every branch sets blockType. A null line means input is
            // exhausted.
            while (blockType == -1) {
                blockStart = dataSpec.position;
                String line = dataSpec.readLine(StandardCharsets.UTF_8);
                if (line == null) {
                    blockType = 0;
                } else if ("STYLE".equals(line)) {
                    blockType = 2;
                } else if (line.startsWith("NOTE")) {
                    blockType = 1;
                } else {
                    blockType = 3;
                }
            }
            // Rewinds so the block's own handler sees its first line again.
            dataSpec.setPosition(blockStart);
            if (blockType == 0) {
                // End of input emits every collected cue. A trailing style or note block adds
                // nothing.
                CueOutput.emit(new AnnotationRepository(arrayList2), seekRequest, chunkSink);
                return;
            }
            if (blockType == 1) {
                // Skips a comment block up to the next empty line or end of input.
                while (!TextUtils.isEmpty(dataSpec.readLine(StandardCharsets.UTF_8))) {
                }
                continue;
            }
            if (blockType == 2) {
                // A cue parsed earlier could not pick up styles declared now, so a style block
                // after any cue rejects the whole input.
                if (!arrayList2.isEmpty()) {
                    throw new IllegalArgumentException("A style block was found after the first cue.");
                }
                // Consumes the "STYLE" line itself.
                dataSpec.readLine(StandardCharsets.UTF_8);
                CssParser cssParser = (CssParser) second;
                StringBuilder stringBuilder = cssParser.stringBuilder;
                stringBuilder.setLength(0);
                // The style text runs from here to the position after the terminating empty line.
                // styleInput is pointed at only that range of the same byte array, so CSS parsing
                // cannot run into the cues.
                int styleStart = dataSpec.position;
                while (!TextUtils.isEmpty(dataSpec.readLine(StandardCharsets.UTF_8))) {
                }
                byte[] data = dataSpec.data;
                int styleEnd = dataSpec.position;
                DataSpec styleInput = cssParser.styleInput;
                styleInput.reset(styleEnd, data);
                styleInput.setPosition(styleStart);
                ArrayList styles = new ArrayList();
                while (true) {
                    CssParser.skipWhitespaceAndComments(styleInput);
                    String selector;
                    // Every rule must open with "::cue". Anything else ends parsing of this block,
                    // and the rules after it are dropped.
                    if (styleInput.bytesLeft() >= 5 && "::cue".equals(styleInput.readString(5, StandardCharsets.UTF_8))) {
                        int selectorStart = styleInput.position;
                        String selectorToken = CssParser.parseNextToken(styleInput, stringBuilder);
                        if (selectorToken == null) {
                            selector = null;
                        } else if ("{".equals(selectorToken)) {
                            styleInput.setPosition(selectorStart);
                            selector = "";
                        } else {
                            if ("(".equals(selectorToken)) {
                                // Read up to and including the closing parenthesis.
                                int position = styleInput.position;
                                int limit = styleInput.limit;
                                boolean closed = false;
                                while (position < limit && !closed) {
                                    closed = (char) styleInput.data[position] == ')';
                                    position++;
                                }
                                // The length excludes the ')'. For "::cue(c.red)" the selector is
                                // "c.red". With no ')' the token check below fails and the rule is
                                // rejected.
                                selector = styleInput.readString(position - 1 - styleInput.position, StandardCharsets.UTF_8).trim();
                            } else {
                                selector = null;
                            }
                            if (!")".equals(CssParser.parseNextToken(styleInput, stringBuilder))) {
                                selector = null;
                            }
                        }
                    } else {
                        selector = null;
                    }
                    if (selector == null || !"{".equals(CssParser.parseNextToken(styleInput, stringBuilder))) {
                        // The first malformed rule stops this block. Rules already closed stay in
                        // styles.
                        break;
                    }
                    // -1 marks an unset tri-state field, and empty id, tag and voice match
                    // anything.
                    CueStyle style = new CueStyle();
                    style.targetId = "";
                    style.targetTag = "";
                    style.targetClasses = Collections.emptySet();
                    style.targetVoice = "";
                    style.fontFamily = null;
                    style.hasFontColor = false;
                    style.hasBackgroundColor = false;
                    style.lineThrough = -1;
                    style.underline = -1;
                    style.bold = -1;
                    style.italic = -1;
                    style.fontSizeUnit = -1;
                    style.rubyPosition = -1;
                    style.combineUpright = false;
                    if (!"".equals(selector)) {
                        // 91 is '['. Text from '[' on is tried against VOICE_NAME_PATTERN and then
                        // cut from the selector, whether or not it matched.
                        int voiceStart = selector.indexOf(91);
                        if (voiceStart != -1) {
                            Matcher matcher = CssParser.VOICE_NAME_PATTERN.matcher(selector.substring(voiceStart));
                            if (matcher.matches()) {
                                String voice = matcher.group(1);
                                voice.getClass();
                                style.targetVoice = voice;
                            }
                            selector = selector.substring(0, voiceStart);
                        }
                        int apiLevel = DeviceInfo.apiLevel;
                        // Limit -1 keeps empty pieces. "c.red.big" gives tag "c" and classes {red,
                        // big}, and "c." yields one class "".
                        String[] split = selector.split("\\.", -1);
                        String tagAndId = split[0];
                        // 35 is '#', so "c#intro.x" gives tag "c" and id "intro".
                        int idStart = tagAndId.indexOf(35);
                        if (idStart != -1) {
                            style.targetTag = tagAndId.substring(0, idStart);
                            style.targetId = tagAndId.substring(idStart + 1);
                        } else {
                            style.targetTag = tagAndId;
                        }
                        if (split.length > 1) {
                            int splitLength = split.length;
                            Checks.checkArgument(splitLength <= split.length);
                            String[] classes = Arrays.copyOfRange(split, 1, splitLength);
                            style.targetClasses = new HashSet<>(Arrays.asList(classes));
                        }
                    }
                    String token = null;
                    boolean blockEnd = false;
                    // Reads declarations until '}' or end of input. Each one is an identifier,
                    // ':', then value tokens up to ';' or '}'.
                    while (!blockEnd) {
                        int tokenStart = styleInput.position;
                        token = CssParser.parseNextToken(styleInput, stringBuilder);
                        blockEnd = token == null || "}".equals(token);
                        if (!blockEnd) {
                            // Rewinds so the token just peeked is re-read as the property name.
                            styleInput.setPosition(tokenStart);
                            CssParser.skipWhitespaceAndComments(styleInput);
                            String property = CssParser.parseIdentifier(styleInput, stringBuilder);
                            if (!"".equals(property) && ":".equals(CssParser.parseNextToken(styleInput, stringBuilder))) {
                                CssParser.skipWhitespaceAndComments(styleInput);
                                StringBuilder valueBuilder = new StringBuilder();
                                String value = null;
                                boolean valueEnd = false;
                                while (!valueEnd) {
                                    int valueTokenStart = styleInput.position;
                                    String valueToken = CssParser.parseNextToken(styleInput, stringBuilder);
                                    if (valueToken == null) {
                                        break;
                                    }
                                    if ("}".equals(valueToken) || ";".equals(valueToken)) {
                                        // The terminator is put back to be checked at 343. If
                                        // input ends before ';' or '}', value stays null and the
                                        // declaration is dropped.
                                        styleInput.setPosition(valueTokenStart);
                                        value = valueBuilder.toString();
                                        valueEnd = true;
                                    } else {
                                        valueBuilder.append(valueToken);
                                    }
                                }
                                // Empty values, unknown properties and unrecognized keyword values
                                // are ignored without error, leaving the field at its default.
                                if (value != null && !"".equals(value)) {
                                    int terminatorStart = styleInput.position;
                                    String terminator = CssParser.parseNextToken(styleInput, stringBuilder);
                                    if (";".equals(terminator) || "}".equals(terminator)) {
                                        // A closing brace is left for the enclosing rule loop.
                                        if ("}".equals(terminator)) {
                                            styleInput.setPosition(terminatorStart);
                                        }
                                        if ("color".equals(property)) {
                                            style.fontColor = ColorParser.parseCssColor(value, true);
                                            style.hasFontColor = true;
                                        } else if ("background-color".equals(property)) {
                                            style.backgroundColor = ColorParser.parseCssColor(value, true);
                                            style.hasBackgroundColor = true;
                                        } else if ("ruby-position".equals(property)) {
                                            if ("over".equals(value)) {
                                                style.rubyPosition = 1;
                                            } else if ("under".equals(value)) {
                                                style.rubyPosition = 2;
                                            }
                                        } else if ("text-combine-upright".equals(property)) {
                                            style.combineUpright = "all".equals(value) || value.startsWith("digits");
                                        } else if ("text-decoration".equals(property)) {
                                            if ("underline".equals(value)) {
                                                style.underline = 1;
                                            }
                                        } else if ("font-family".equals(property)) {
                                            style.fontFamily = androidx.appcompat.app.a_2.D0(value);
                                        } else if ("font-weight".equals(property)) {
                                            if ("bold".equals(value)) {
                                                style.bold = 1;
                                            }
                                        } else if ("font-style".equals(property)) {
                                            if ("italic".equals(value)) {
                                                style.italic = 1;
                                            }
                                        } else if ("font-size".equals(property)) {
                                            String fontSize = androidx.appcompat.app.a_2.D0(value);
                                            Matcher matcher = CssParser.FONT_SIZE_PATTERN.matcher(fontSize);
                                            // A bad font-size only logs a warning, and
                                            // fontSizeUnit stays -1.
                                            if (!matcher.matches()) {
                                                Checks.warn("Invalid font-size: '" + value + "'.");
                                            } else {
                                                String unit = matcher.group(2);
                                                unit.getClass();
                                                // Any unit other than %, em or px throws. When group
                                                // 2 is "em" and group 1 is "1.5", this stores unit 2
                                                // and size 1.5.
                                                switch (unit) {
                                                    case "%":
                                                        style.fontSizeUnit = 3;
                                                        break;
                                                    case "em":
                                                        style.fontSizeUnit = 2;
                                                        break;
                                                    case "px":
                                                        style.fontSizeUnit = 1;
                                                        break;
                                                    default:
                                                        throw new IllegalStateException();
                                                }
                                                String size = matcher.group(1);
                                                size.getClass();
                                                style.fontSize = Float.parseFloat(size);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only rules closed by '}' are kept. A rule cut off by end of input is
                    // discarded.
                    if ("}".equals(token)) {
                        styles.add(style);
                    }
                }
                // Styles from every style block collect in arrayList. Each later cue is parsed
                // against this list, which is why styles must come before cues.
                arrayList.addAll(styles);
                continue;
            }
            if (blockType == 3) {
                Pattern pattern = PageEventHandler.CUE_HEADER_PATTERN;
                Charset charset = StandardCharsets.UTF_8;
                String firstLine = dataSpec.readLine(charset);
                TimedCue timedCue;
                if (firstLine == null) {
                    timedCue = null;
                } else {
                    Pattern pattern3 = PageEventHandler.CUE_HEADER_PATTERN;
                    Matcher matcher = pattern3.matcher(firstLine);
                    if (matcher.matches()) {
                        timedCue = PageEventHandler.parseCue(null, matcher, dataSpec, arrayList);
                    } else {
                        timedCue = null;
                        // The first line may be a cue identifier followed by the timing line.
                        String secondLine = dataSpec.readLine(charset);
                        if (secondLine != null) {
                            Matcher matcher2 = pattern3.matcher(secondLine);
                            if (matcher2.matches()) {
                                timedCue = PageEventHandler.parseCue(firstLine.trim(), matcher2, dataSpec, arrayList);
                            }
                        }
                    }
                }
                if (timedCue != null) {
                    arrayList2.add(timedCue);
                }
            }
        }
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }

    /**
     * Order matters here: make sure the account exists, store its token, mark it syncable, save
     * preferences, notify shelves, then the caller. loading is cleared last.
     */
    @Override
    public void onSuccess(String accountName, String token, AuthSource authSource) {
        Account account = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
        account.toString();
        AuthSession authSession = (AuthSession) second;
        authSession.getClass();

        Account account2 = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
        // The account is added only if missing, and the token is set in both cases.
        if (!Arrays.asList(((AccountManager) authSession.accountManager).getAccountsByType("ean3133091123925.com.bordasnathan.bibliomanuels")).contains(account2)) {
            ((AccountManager) authSession.accountManager).addAccountExplicitly(account, null, null);
        }
        ((AccountManager) authSession.accountManager).setAuthToken(account, "user.accesstoken", token);
        // 1 marks the account as syncable for this authority.
        ContentResolver.setIsSyncable(account, "ean3133091123925.com.bordasnathan.bibliomanuels", 1);
        n_2.h(account, true);
        Context context = (Context) authSession.context;
        AccountPrefs.saveAccount(context, accountName);
        AccountPrefs.saveAuthToken(context, accountName);
        SharedPreferences.Editor editorEdit = context.getSharedPreferences("authentication_preferences", 0).edit();
        editorEdit.putString("pref_authenticated_account_name", accountName);
        // The guest account is never recorded as the last authenticated account.
        if (!"guestaccount".equals(accountName)) {
            editorEdit.putString("pref_last_authenticated_account_name", accountName);
        }
        String authenticatedAccountName = authSession.getAuthenticatedAccountName();
        // A different non-guest previous account is kept for switching back. Coming from the guest
        // account clears any earlier switch target.
        if (!"guestaccount".equals(authenticatedAccountName)) {
            if (!authenticatedAccountName.equals(accountName)) {
                editorEdit.putString("pref_last_account_name_for_switch", authenticatedAccountName);
            }
        } else {
            editorEdit.remove("pref_last_account_name_for_switch");
        }
        editorEdit.putBoolean("pref_auto_authentication", true);
        editorEdit.putBoolean("pref_is_authenticated", true);
        // apply() writes in the background, so later reads in this process still see the new
        // values.
        editorEdit.apply();
        // Every registered listener must be a ShelfActivity.
        for (ShelfListener shelfListener : (ArrayList<ShelfListener>) authSession.target) {
            ((ShelfActivity) shelfListener).showShelf(accountName);
        }
        ((AuthCallback) this.first).onSuccess(accountName, token, authSource);
        authSession.loading = false;
    }

    @Override
    public void onSuccess(Object obj) {
        // obj must be a HashMap. A missing key forwards null.
        Boolean bool = (Boolean) ((HashMap) obj).get((String) second);
        ((ResultListener) this.first).onSuccess(bool);
    }

    /**
     * The order is reversed: obj goes to second and obj2 to first. The boolean is not stored.
     */
    public AnnotationSyncTask(Object obj, Object obj2, int kind, boolean z) {
        this.kind = kind;
        this.second = obj;
        this.first = obj2;
    }

    /**
     * Kind 9 keeps a map for getUnmodifiableMap. Kind 11 keeps a byte buffer, starting at 512
     * bytes, with a DataOutputStream writing into it. Every other kind gets the DataSpec and
     * CssParser used by parseSubtitles.
     */
    public AnnotationSyncTask(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                this.first = new HashMap();
                break;
            case 11:
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.first = byteArrayOutputStream;
                this.second = new DataOutputStream(byteArrayOutputStream);
                break;
            default:
                this.first = new DataSpec();
                this.second = new CssParser();
                break;
        }
    }

    public AnnotationSyncTask(EmptyTrackGroups emptyTrackGroups, int[] indices) {
        this.kind = 8;
        this.first = MediaItemList.copyOf(emptyTrackGroups);
        this.second = indices;
    }

    public AnnotationSyncTask(CardView cardView) {
        this.kind = 13;
        this.second = cardView;
    }

    public Book findBookById(String bookId) {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        return ((BookEntityDataMapper) this.second).transform(shelfDatabase.findBook(bookId));
    }

    /**
     * Only the first matching row is used, and no match passes null to the mapper. The cursor is
     * closed before the metadata queries in both branches.
     */
    public Book findBookByWidgetId(int widgetId) {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        BookEntity bookEntity = null;
        Cursor cursorQuery = shelfDatabase.database.query("books", null, "book_widge_id=?", new String[]{String.valueOf(widgetId)}, null, null, null);
        if (cursorQuery.getCount() != 0) {
            cursorQuery.moveToFirst();
            bookEntity = shelfDatabase.bookMapper.fromCursor(cursorQuery);
            cursorQuery.close();
            for (BookEntity.Metadata metadata : (ArrayList<BookEntity.Metadata>) shelfDatabase.getBookMetadatas(bookEntity.getBookId())) {
                bookEntity.addMetadata(metadata.getKey(), metadata.getValue());
            }
        } else {
            cursorQuery.close();
        }
        return ((BookEntityDataMapper) this.second).transform(bookEntity);
    }

    /**
     * Local storage passes true and external storage passes false. Otherwise the two handlers
     * match.
     */
    @Override
    public void onLocalStorageChosen() {
        int type = ImportActivity.NO_TYPE;
        ((ImportActivity) this.second).startImportFromFiles((File[]) this.first, true);
    }

    /**
     * Each book costs one extra metadata query before the whole list is mapped.
     */
    public List loadAllBooks() {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        ArrayList arrayList = new ArrayList();
        Cursor cursorQuery = shelfDatabase.database.query("books", null, null, null, null, null, null);
        while (cursorQuery.moveToNext()) {
            BookEntity bookEntityFromCursor = shelfDatabase.bookMapper.fromCursor(cursorQuery);
            arrayList.add(bookEntityFromCursor);
            for (BookEntity.Metadata metadata : (ArrayList<BookEntity.Metadata>) shelfDatabase.getBookMetadatas(bookEntityFromCursor.getBookId())) {
                bookEntityFromCursor.addMetadata(metadata.getKey(), metadata.getValue());
            }
        }
        cursorQuery.close();
        return ((BookEntityDataMapper) this.second).transform((List<BookEntity>) arrayList);
    }

    /**
     * The snapshot is built once. Later changes to the map in first are not reflected, and second
     * must start as null.
     */
    public synchronized Map getUnmodifiableMap() {
        if ((Map) this.second == null) {
            this.second = Collections.unmodifiableMap(new HashMap<>((HashMap) this.first));
        }
        return (Map) this.second;
    }

    @Override
    public void onCancel() {
        ((Animator) this.first).end();
        if (Log.isLoggable("FragmentManager", 2)) {
            Objects.toString((w0_2) this.second);
        }
    }

    /**
     * The requested padding is stored, and the inset rectangle is added on top. For example, left
     * 8 with an inset of 4 gives 12.
     */
    public void setCardPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) this.second;
        cardView.j.set(left, top, right, bottom);
        Rect rect = cardView.i;
        int paddedLeft = left + rect.left;
        int paddedTop = top + rect.top;
        int paddedRight = right + rect.right;
        int paddedBottom = bottom + rect.bottom;
        CardView.a(cardView, paddedLeft, paddedTop, paddedRight, paddedBottom);
    }

    @Override
    public void onError(int code, String message) {
        ((ResultListener) this.first).onError(code, message);
    }

    /**
     * Returns true only if a row with this book id was updated. A missing book is not inserted.
     */
    public boolean updateBook(Book book) {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        BookEntity bookEntityTransformToEntity = ((BookEntityDataMapper) this.second).transformToEntity(book);
        String[] strArr = {bookEntityTransformToEntity.getBookId()};
        ContentValues contentValues = shelfDatabase.bookMapper.toContentValues(bookEntityTransformToEntity);
        return shelfDatabase.database.update("books", contentValues, "book_id=?", strArr) > 0;
    }

    @Override
    public void refresh() {
        switch (this.kind) {
            case 6:
                SlideSync slideSync = (SlideSync) this.second;
                // Kind 6 counts down. From index 2 it uploads at 1 and then 0, and the following
                // call reaching -1 hands over to first's refresh.
                int index = slideSync.index - 1;
                slideSync.index = index;
                ClickCallback clickCallback = (ClickCallback) this.first;
                if (index >= 0) {
                    slideSync.uploadSlide(clickCallback);
                    break;
                } else {
                    clickCallback.refresh();
                    break;
                }
            default:
                // Every other kind sends the current slideshow as JSON, with its epub id and
                // subject, and this object gets the reply.
                ApiClient apiClient = AppContainer.imageLoader;
                SlideshowSync slideshowSync = (SlideshowSync) this.second;
                String epubId = slideshowSync.epubId;
                Message2 message2 = slideshowSync.currentSlideshow;
                SlideshowCallback slideshowCallback = new SlideshowCallback(2, this);
                apiClient.getClass();
                String subject = message2.subject;
                SlideshowEntityWeb slideshowEntityWeb = ((SlideshowEntityDataMapper) AppContainer.syncState.second).transformToEntityWeb(message2);
                String json = apiClient.gson.i(slideshowEntityWeb);
                TypedString typedString = new TypedString(json);
                apiClient.restApi.updateSlideshow(epubId, subject, typedString, slideshowCallback);
                break;
        }
    }

    /**
     * Clears the stored account name and turns off automatic sign-in. first may be null here,
     * unlike in onSuccess.
     */
    @Override
    public void onError(AuthError authError) {
        authError.name();
        AuthSession authSession = (AuthSession) second;
        SharedPreferences.Editor editorEdit = ((Context) authSession.context).getSharedPreferences("authentication_preferences", 0).edit();
        editorEdit.remove("pref_authenticated_account_name");
        editorEdit.putBoolean("pref_auto_authentication", false);
        editorEdit.putBoolean("pref_is_authenticated", false);
        editorEdit.apply();
        AuthCallback authCallback = (AuthCallback) this.first;
        if (authCallback != null) {
            authCallback.onError(authError);
        }
        authSession.loading = false;
    }

    @Override
    public void onExternalStorageChosen() {
        int type = ImportActivity.NO_TYPE;
        ((ImportActivity) this.second).startImportFromFiles((File[]) this.first, false);
    }
}
