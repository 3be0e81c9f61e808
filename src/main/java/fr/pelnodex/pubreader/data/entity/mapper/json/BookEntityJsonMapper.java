/*
 * Parses server JSON describing books into BookEntity objects. The Gson instance routes every
 * BookEntity, whether alone or inside a collection, through the hand-written streaming
 * BookEntityTypeAdapter. That adapter walks each object's fields by name: the id fills both book
 * id and ISBN, and three timestamps are parsed with a fallback to the epoch. The download URL has
 * a host rewritten, and a nested metadatas object is flattened into key/value metadata entries.
 * Serializing a book back to JSON is unsupported and throws.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import fr.pelnodex.pubreader.data.entity.BookEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Book Data Mapper class.
 *
 */
public class BookEntityJsonMapper implements JsonMapper<BookEntity>
{
    static final String TAG = "BookEntityJsonMapper";

    private final Gson gson;

    /**
     * Constructor of the class
     */
    public BookEntityJsonMapper()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        // Use book type adapter
        BookEntityTypeAdapter bookEntityTypeAdapter = new BookEntityTypeAdapter();
        // The factory matches the exact BookEntity type, so the elements of Collection<BookEntity>
        // in transformCollection also use the adapter rather than reflection.
        gsonBuilder.registerTypeAdapterFactory(
                TypeAdapters.newFactory(TypeToken.get(BookEntity.class), bookEntityTypeAdapter));

        gson = gsonBuilder.create();
    }

    @Override
    public Collection<BookEntity> transformCollection(String data)
    {
        Collection<BookEntity> bookEntityCollection;

        Type bookEntityListType = new TypeToken<Collection<BookEntity>>()
        {
        }.getType();
        bookEntityCollection = gson.fromJson(data, bookEntityListType);

        return bookEntityCollection;
    }

    @Override
    public BookEntity transform(String data)
    {
        BookEntity bookEntity;

        Type bookEntityType = new TypeToken<BookEntity>()
        {
        }.getType();
        bookEntity = gson.fromJson(data, bookEntityType);

        return bookEntity;
    }

    /**
     * Type adapter for book entity.
     *
     */
    class BookEntityTypeAdapter extends TypeAdapter<BookEntity>
    {
        /**
         * JSON field names matched in read. Any field not listed is skipped whole.
         */
        public static final String BOOK_DOWNLOAD_LOCAL_URL = "url_local_cache";
        public static final String BOOK_METADATAS = "metadatas";
        public static final String BOOK_PUBLIC = "public";
        public static final String BOOK_IDENTIFIER = "id";
        public static final String UNIQUE_ID = "unique";
        public static final String BOOK_TITLE = "title";
        public static final String BOOK_INDEX_DATE = "indexed_at";
        public static final String BOOK_DOWNLOAD_URL = "url_download";
        public static final String BOOK_CREATION_DATE = "created_at";
        public static final String BOOK_UPDATE_DATE = "updated_at";

        /**
         * Parses the index, update and creation timestamps with the same pattern the Gson builder
         * uses.
         */
        private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        /**
         * Constructor of the class
         */
        BookEntityTypeAdapter()
        {
        }

        @Override
        public void write(JsonWriter out, BookEntity value) throws IOException
        {
            // Serialization is unsupported, so gson.toJson on a BookEntity throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public BookEntity read(JsonReader in) throws IOException
        {
            BookEntity result = new BookEntity();

            // Each book must be a JSON object; beginObject throws IllegalStateException for any
            // other token.
            in.beginObject();
            while (in.hasNext())
            {
                String name = in.nextName();
                switch (name)
                {
                    // The value is consumed even though it is unused, which keeps the reader
                    // aligned on the next name.
                    case UNIQUE_ID:
                        in.skipValue();
                        break;

                    case BOOK_IDENTIFIER:
                    {
                        // nextString also accepts a JSON number, so a numeric id such as 12345 is
                        // stored as the text "12345" in both fields.
                        String productId = in.nextString();
                        result.setBookId(productId);
                        result.setIsbn(productId);
                        break;
                    }

                    case BOOK_TITLE:
                        result.setTitle(in.nextString());
                        break;

                    case BOOK_INDEX_DATE:
                        try
                        {
                            result.setLastServerIndexDate(dateParser.parse(in.nextString()));
                        }
                        catch (ParseException e)
                        {
                            // Text the pattern cannot parse becomes the epoch date rather than
                            // null. The same fallback is used for the update and creation dates.
                            result.setLastServerIndexDate(new Date(0));
                        }
                        break;

                    case BOOK_UPDATE_DATE:
                        try
                        {
                            result.setLastServerUpdateDate(dateParser.parse(in.nextString()));
                        }
                        catch (ParseException e)
                        {
                            result.setLastServerUpdateDate(new Date(0));
                        }
                        break;

                    case BOOK_CREATION_DATE:
                        try
                        {
                            result.setCreationDate(dateParser.parse(in.nextString()));
                        }
                        catch (ParseException e)
                        {
                            result.setCreationDate(new Date(0));
                        }
                        break;

                    case BOOK_PUBLIC:
                        result.setIsPublic(in.nextBoolean());
                        break;

                    case BOOK_DOWNLOAD_URL:
                        String url = in.nextString();
                        if (url != null)
                        {
                            // Rewrite the download url domain
                            url = url.replace("app-demo1.dev.example", "demo1.app.example");
                        }
                        result.setEpubUrl(url);
                        break;

                    case BOOK_DOWNLOAD_LOCAL_URL:
                        result.setEpubLocalUrl(in.nextString());
                        break;

                    case BOOK_METADATAS:
                        // metadatas must itself be a JSON object whose values are scalars or
                        // arrays.
                        in.beginObject();
                        while (in.hasNext())
                        {
                            // Keep the current object name and value type
                            String key = in.nextName();
                            // Collects the value or values for this key: one entry per array
                            // element, one for a scalar, and none for null or a nested object.
                            ArrayList<String> values_type = new ArrayList<>();

                            JsonToken currentToken = in.peek();
                            // Nulls and nested objects are skipped and store no value.
                            switch(currentToken) {
                                case BEGIN_ARRAY:
                                    in.beginArray();
                                    while (in.hasNext())
                                        values_type.add(in.nextString());
                                    in.endArray();
                                    break;
                                case BOOLEAN:
                                    values_type.add(String.valueOf(in.nextBoolean()));
                                    break;
                                case NUMBER:
                                    // Numbers go through double, so a JSON 3 is stored as "3.0".
                                    values_type.add(String.valueOf(in.nextDouble()));
                                    break;
                                case STRING:
                                    values_type.add(in.nextString());
                                    break;
                                default:
                                    in.skipValue();
                                    break;
                            }

                            // Skip metadata without a name
                            if(TextUtils.isEmpty(key))
                            {
                                continue;
                            }

                            // An array value adds one metadata entry per element under the same
                            // key; for example, ["a","b"] gives two entries.
                            for(String entry : values_type) {
                                result.addMetadata(key, entry);
                            }
                        }
                        in.endObject();
                        break;

                    default:
                        // Unknown fields are skipped, including any nested objects or arrays.
                        in.skipValue();
                }
            }
            in.endObject();

            return result;
        }
    }
}
