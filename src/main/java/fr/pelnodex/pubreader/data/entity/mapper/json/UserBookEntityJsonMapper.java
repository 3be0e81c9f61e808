/*
 * Turns server JSON into UserBookEntity objects, either one or a collection, through a Gson
 * instance that has a hand-written streaming adapter registered for UserBookEntity. The adapter
 * reads each JSON object key by key, matches each key against its constants and sets the matching
 * entity field. It consumes and ignores the "unique" key and any unknown key. Null numbers become
 * 0, and null or unparseable dates become Date(0), the epoch. Metadata values of several JSON
 * kinds are flattened into strings with one addMetadata call per value, and the adapter only
 * reads, so writing an entity through this Gson throws.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class UserBookEntityJsonMapper implements JsonMapper<UserBookEntity> {
    static final String TAG = UserBookEntityJsonMapper.class.getSimpleName();

    /**
     * Built once in the constructor and shared by both transform methods, so both single objects
     * and the elements of a collection go through the registered adapter.
     */
    private final Gson gson;

    public UserBookEntityJsonMapper() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Applies only to Date fields that Gson maps by reflection; UserBookEntity dates are
        // parsed by the adapter's own parser, which uses the same pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        UserBookEntityTypeAdapter userBookEntityTypeAdapter = new UserBookEntityTypeAdapter(this);
        gsonBuilder.registerTypeAdapter(UserBookEntity.class, userBookEntityTypeAdapter);
        this.gson = gsonBuilder.create();
    }

    @Override
    public Collection<UserBookEntity> transformCollection(String jsonString) {
        Collection<UserBookEntity> userBookEntityCollection = null;
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson knows to route each array element through the UserBookEntity adapter.
        Type userBookEntityCollectionType = new TypeToken<Collection<UserBookEntity>>() {
        }.getType();
        // Gson returns null for null or empty input, and a JSON array yields one entity per
        // element in array order.
        userBookEntityCollection = gson.fromJson(jsonString, userBookEntityCollectionType);
        return userBookEntityCollection;
    }

    @Override
    public UserBookEntity transform(String jsonString) {
        UserBookEntity userBookEntity = null;
        // A TypeToken of a plain class gives the same Type as UserBookEntity.class, so this
        // resolves straight to the registered adapter.
        Type userBookEntityCollectionType = new TypeToken<UserBookEntity>() {
        }.getType();
        userBookEntity = gson.fromJson(jsonString, userBookEntityCollectionType);
        return userBookEntity;
    }

    /**
     * Streams one JSON object into a new UserBookEntity without building an intermediate tree, and
     * consumes every value it reads so the reader stays aligned with the next key.
     */
    static class UserBookEntityTypeAdapter extends TypeAdapter<UserBookEntity> {

        /**
         * JSON key names sent by the server, used as the case labels in read.
         */
        public static final String UNIQUE_ID = "unique";
        public static final String BOOK_IDENTIFIER = "id";
        public static final String BOOK_TITLE = "title";
        public static final String BOOK_IS_OFFLINE = "mode_offline";
        public static final String BOOK_METADATAS = "metadatas";
        public static final String BOOK_PUBLIC = "public";
        public static final String BOOK_SIZE = "size";
        public static final String BOOK_DOWNLOAD_COUNT = "number_downloads";
        public static final String BOOK_DOWNLOAD_LIMIT = "number_downloads_limit";
        public static final String BOOK_DOWNLOAD_URL = "url_download";
        public static final String BOOK_DOWNLOAD_LOCAL_URL = "url_local_cache";
        public static final String BOOK_CREATION_DATE = "created_at";
        public static final String BOOK_UPDATE_DATE = "updated_at";
        public static final String BOOK_INDEX_DATE = "indexed_at";
        public static final String BOOK_EXPIRATION_DATE = "expired_at";
        public static final String BOOK_SOURCE_EAN = "ean_source";
        
        private final UserBookEntityJsonMapper mapper;
        /**
         * One parser instance serves every read by this adapter. Because of the 'z' pattern
         * letter, the time zone can be a named zone or an offset such as +0100.
         */
        private SimpleDateFormat dateParser;

        UserBookEntityTypeAdapter(UserBookEntityJsonMapper mapper) {
            this.dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            this.mapper = mapper;
        }

        @Override
        public void write(JsonWriter out, UserBookEntity value) {
            // Serialization is not supported, so gson.toJson on a UserBookEntity through this
            // mapper fails with this exception.
            throw new UnsupportedOperationException();
        }

        @Override
        public UserBookEntity read(JsonReader in) throws IOException {
            // Fields whose keys are absent from the JSON keep whatever default the new entity has.
            UserBookEntity userBookEntity = new UserBookEntity();
            // The value must be a JSON object; any other token makes the reader throw
            // IllegalStateException.
            in.beginObject();
            JsonToken token;
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case BOOK_IDENTIFIER:
                        // The same id string is stored as both the book id and the ISBN.
                        String bookId = in.nextString();
                        userBookEntity.setBookId(bookId);
                        userBookEntity.setIsbn(bookId);
                        break;
                    case UNIQUE_ID:
                        // The value is skipped instead of left unread, because the next nextName
                        // call needs the reader to be positioned on a name.
                        in.skipValue();
                        break;
                    case BOOK_TITLE:
                        String title = in.nextString();
                        userBookEntity.setTitle(title);
                        break;
                    case BOOK_DOWNLOAD_URL:
                        String url = in.nextString();
                        // Point download URLs from the dev host to the demo host
                        if (url != null) {
                            url = url.replace("dev-server.example", "demo-server.example");
                        }
                        userBookEntity.setEpubUrl(url);
                        break;
                    case BOOK_DOWNLOAD_LOCAL_URL:
                        // nextString does not accept a JSON null, so null is consumed explicitly
                        // and stored as a null local URL.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setEpubLocalUrl(null);
                        }
                        else {
                            String localUrl = in.nextString();
                            userBookEntity.setEpubLocalUrl(localUrl);
                        }
                        break;
                    case BOOK_IS_OFFLINE:
                        // A boolean token is required here; a quoted "true" or a number makes the
                        // reader throw.
                        boolean isOffline = in.nextBoolean();
                        userBookEntity.setOffline(isOffline);
                        break;
                    case BOOK_METADATAS:
                        // A nested object in which each key maps to a scalar or an array, and each
                        // value becomes one metadata entry under that key.
                        in.beginObject();
                        while (in.hasNext()) {
                            String metadataKey = in.nextName();
                            // A fresh list for each key keeps the values of one key from being
                            // added under the next key.
                            ArrayList<String> metadataValues = new ArrayList<String>();
                            token = in.peek();
                            // Other token kinds such as nested objects or null are skipped and
                            // store no value.
                            switch (token) {
                                case STRING:
                                    metadataValues.add(in.nextString());
                                    break;
                                case NUMBER:
                                    // Numbers are kept as written, so a fractional value parses too.
                                    metadataValues.add(in.nextString());
                                    break;
                                case BOOLEAN:
                                    metadataValues.add(String.valueOf(in.nextBoolean()));
                                    break;
                                case BEGIN_ARRAY:
                                    // Each element is read as text, so strings and numbers are
                                    // both accepted. For example, "authors": ["A", "B"] leads to
                                    // two addMetadata calls under the key authors.
                                    in.beginArray();
                                    while (in.hasNext()) {
                                        metadataValues.add(in.nextString());
                                    }
                                    in.endArray();
                                    break;
                                default:
                                    in.skipValue();
                                    break;
                            }

                            // Values under an empty key are read but dropped. The reading still
                            // had to happen to move past them.
                            if (!TextUtils.isEmpty(metadataKey)) {
                                for (String metadataValue : metadataValues) {
                                    userBookEntity.addMetadata(metadataKey, metadataValue);
                                }
                            }
                        }
                        // Closes the metadata object so that the outer loop resumes at the next
                        // top-level key.
                        in.endObject();
                        break;
                    case BOOK_PUBLIC:
                        boolean isPubic = in.nextBoolean();
                        userBookEntity.setIsPublic(isPubic);
                        break;
                    case BOOK_SIZE:
                        // A null size is stored as 0, the same value as a zero size sent by the
                        // server.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setSize(0);
                        }
                        else {
                            // nextLong also accepts a quoted numeric string, but a fractional
                            // number throws NumberFormatException.
                            long size = in.nextLong();
                            userBookEntity.setSize(size);
                        }
                        break;
                    case BOOK_DOWNLOAD_COUNT:
                        // A null download count is treated the same way as a count of 0.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setDownloadCount(0);
                        }
                        else {
                            long downloadCount = in.nextLong();
                            userBookEntity.setDownloadCount(downloadCount);
                        }
                        break;
                    case BOOK_DOWNLOAD_LIMIT:
                        // A null limit is stored as 0, as when the server sends no limit.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setDownloadLimit(0);
                        }
                        else {
                            long downloadLimit = in.nextLong();
                            userBookEntity.setDownloadLimit(downloadLimit);
                        }
                        break;
                    case BOOK_CREATION_DATE:
                        // Both a null date and an unparseable date give Date(0), so later code
                        // cannot tell a missing date from a malformed one.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setCreationDate(new Date(0));
                        }
                        else {
                            try {
                                // parse reads from the start of the text and may ignore trailing
                                // characters once the pattern has matched.
                                Date creationDate = dateParser.parse(in.nextString());
                                userBookEntity.setCreationDate(creationDate);
                            } catch (ParseException e) {
                                userBookEntity.setCreationDate(new Date(0));
                            }
                        }
                        break;
                    case BOOK_EXPIRATION_DATE:
                        // Uses the same null and parse-failure fallback to Date(0) as the creation
                        // date.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setExpirationDate(new Date(0));
                        }
                        else {
                            try {
                                Date expirationDate = dateParser.parse(in.nextString());
                                userBookEntity.setExpirationDate(expirationDate);
                            } catch (ParseException e) {
                                userBookEntity.setExpirationDate(new Date(0));
                            }
                        }
                        break;
                    case BOOK_UPDATE_DATE:
                        // The server's updated_at value is stored as the entity's last server
                        // update date.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setLastServerUpdateDate(new Date(0));
                        }
                        else {
                            try {
                                Date lastServerUpdateDate = dateParser.parse(in.nextString());
                                userBookEntity.setLastServerUpdateDate(lastServerUpdateDate);
                            } catch (ParseException e) {
                                userBookEntity.setLastServerUpdateDate(new Date(0));
                            }
                        }
                        break;
                    case BOOK_INDEX_DATE:
                        // The server's indexed_at value is stored as the entity's last server
                        // index date.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setLastServerIndexDate(new Date(0));
                        }
                        else {
                            try {
                                Date lastServerIndexDate = dateParser.parse(in.nextString());
                                userBookEntity.setLastServerIndexDate(lastServerIndexDate);
                            } catch (ParseException e) {
                                userBookEntity.setLastServerIndexDate(new Date(0));
                            }
                        }
                        break;
                    case BOOK_SOURCE_EAN:
                        // A null EAN is consumed and stored as null, because nextString would
                        // throw on a null token.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            userBookEntity.setSourceEAN(null);
                        }
                        else {
                        	String sourceEAN = in.nextString();
                        	userBookEntity.setSourceEAN(sourceEAN);
                        }
                        break;
                    default:
                        // Unknown keys are skipped, so extra fields from the server do not break
                        // parsing.
                        in.skipValue();
                        break;
                }
            }
            // Consumes the closing brace so that, in a collection, the reader is positioned at the
            // next element.
            in.endObject();
            return userBookEntity;
        }

    }
}
