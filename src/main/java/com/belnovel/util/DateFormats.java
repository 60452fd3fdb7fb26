/*
 * Builds SimpleDateFormat instances in an en-US POSIX locale for date-time text and bare zone
 * offsets, returning a new instance on each call. The offset formats use OffsetDateFormat, which
 * adds a colon to the Z offset when formatting and removes it before parsing. The UTC formats
 * instead write a fixed "+00:00" after a time rendered in UTC.
 */
package com.belnovel.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats
{
    public static SimpleDateFormat createZoneOffsetFormat()
    {
        return new OffsetDateFormat("Z");
    }

    public static SimpleDateFormat createPosixUtcFormat()
    {
        Locale loc = new Locale("en", "US", "POSIX");
        // The offset is quoted literal text, so output always ends in "+00:00" and matches the
        // time only because the zone is set to UTC; parsing requires that exact suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", loc);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    public static SimpleDateFormat createIsoFormat()
    {
        return new OffsetDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static SimpleDateFormat createIsoUtcFormat()
    {
        // Reuses the POSIX UTC pattern, so ISO UTC output has the same literal "+00:00" ending.
        var sdf = DateFormats.createPosixUtcFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    static class OffsetDateFormat extends SimpleDateFormat
    {
        OffsetDateFormat(String pattern)
        {
            super(pattern, new Locale("en", "US", "POSIX"));
        }

        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
        {
            var result = super.format(date, toAppendTo, fieldPosition);
            // Puts a colon before the last two characters, so "+0530" becomes "+05:30"; text
            // shorter than two characters is left unchanged.
            if(result.length() >= 2)
                result.insert(result.length() - 2, ":");
            return result;
        }

        public Date parse(String source, ParsePosition pos)
        {
            // Removes the third-from-last character whatever it is, so "...+05:30" becomes
            // "...+0530", which the Z letter can parse; pos then indexes the shortened text.
            if(source.length() > 3)
                source = source.substring(0, source.length() - 3) + source.substring(source.length() - 2);

            return super.parse(source, pos);
        }
    }
}
