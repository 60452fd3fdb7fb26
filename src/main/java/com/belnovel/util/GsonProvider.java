package com.belnovel.util;

import com.google.a.f;
import com.google.a.g;
import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.p;
import com.google.a.q;
import com.google.a.r;
import com.google.a.s;
import com.belnovel.mobile.model.DateTime;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class GsonProvider
{
    private f gson;

    private GsonProvider() {
        gson = createGson();
    }

    private f createGson() {
        // Date values use the fixed "+00:00" UTC form, and DateTime values use the local offset
        // with a colon.
        return new g()
                .a(Date.class, new DateAdapter())
                .a(DateTime.class, new TimestampAdapter())
                .a().b();
    }

    private static GsonProvider instance = null;

    public static f getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }

        return instance.gson;
    }

    private class DateAdapter implements k<Date>, s<Date>
    {
        @Override
        public Date b(l json, Type typeOfT, j context) throws p
        {
            return deserializeDate(json, typeOfT, context);
        }

        public l a(Date src, Type typeOfSrc, r context)
        {
            // A new formatter is built on every call because SimpleDateFormat instances are not
            // thread-safe. Don't share one in a field.
            return new q(DateFormats.createIsoUtcFormat().format(src));
        }

        public Date deserializeDate(l json, Type typeOfT, j context) throws p
        {
            try
            {
                // Text whose offset is not "+00:00" fails here.
                return DateFormats.createIsoUtcFormat().parse(json.b());
            } catch (ParseException e)
            {
                throw new p(e);
            }
        }
    }

    private class TimestampAdapter implements k<DateTime>, s<DateTime>
    {
        @Override
        public DateTime b(l json, Type typeOfT, j context) throws p
        {
            return deserializeTimestamp(json, typeOfT, context);
        }

        public l a(DateTime src, Type typeOfSrc, r context)
        {
            return new q(DateFormats.createIsoFormat().format(src));
        }

        public DateTime deserializeTimestamp(l json, Type typeOfT, j context) throws p
        {
            try {
                DateTime date = new DateTime();
                date.setTime(DateFormats.createIsoFormat().parse(json.b()).getTime());
                return date;
            }  catch (ParseException e) {
                // The parse failure is rethrown wrapped in p.
                throw new p(e);
            }
        }
    }
}
