/*
 * Provides one shared Gson that reads and writes only @Expose fields and handles Date and DateTime
 * fields with its own adapters. The Gson is built lazily on the first getInstance call and reused
 * after that. Date values use the UTC format ending in a literal "+00:00". DateTime values use the
 * local-offset format with a colon in the offset. Both adapters create a new formatter for each
 * value, and each wraps parse failures in JsonParseException.
 */
package com.belnovel.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belnovel.mobile.model.DateTime;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class GsonProvider
{
    private Gson gson;

    private GsonProvider() {
        gson = createGson();
    }

    private Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapter(DateTime.class, new TimestampAdapter())
                .excludeFieldsWithoutExposeAnnotation().create();
    }

    private static GsonProvider instance = null;

    /**
     * The first call creates the provider, and every later call returns that same Gson.
     */
    public static Gson getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }

        return instance.gson;
    }

    private class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date>
    {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return deserializeDate(json, typeOfT, context);
        }

        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
        {
            // The time is written in UTC, so any Date is rendered as its UTC clock time followed
            // by "+00:00".
            return new JsonPrimitive(DateFormats.createIsoUtcFormat().format(src));
        }

        public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            try
            {
                // Only text that ends in the literal "+00:00" parses; any other offset fails the
                // literal match and becomes a JsonParseException.
                return DateFormats.createIsoUtcFormat().parse(json.getAsString());
            } catch (ParseException e)
            {
                throw new JsonParseException(e);
            }
        }
    }

    private class TimestampAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime>
    {
        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return deserializeTimestamp(json, typeOfT, context);
        }

        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context)
        {
            // No zone is set on this format, so the value is written in the default time zone with
            // a colon in its offset, such as "+02:00".
            return new JsonPrimitive(DateFormats.createIsoFormat().format(src));
        }

        public DateTime deserializeTimestamp(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            try {
                DateTime date = new DateTime();
                // The parsed Date's milliseconds are copied into a new DateTime, so the caller
                // gets a DateTime rather than a plain Date.
                date.setTime(DateFormats.createIsoFormat().parse(json.getAsString()).getTime());
                return date;
            }  catch (ParseException e) {
                // The parse failure is rethrown wrapped in JsonParseException.
                throw new JsonParseException(e);
            }
        }
    }
}
