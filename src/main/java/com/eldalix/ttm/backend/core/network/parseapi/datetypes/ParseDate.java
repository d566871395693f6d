/*
 * Wraps a Date that is read from and written as a Parse date object, which carries __type Date and
 * an iso string.
 */
package com.eldalix.ttm.backend.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.core.network.IJSONable;
import com.eldalix.ttm.backend.core.utils.DateHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseDate implements IJSONable {

    public Date date;

    public ParseDate(JSONObject object) {
        try {
            // A missing iso key passes an empty string to the parser; if parsing fails, date stays
            // null.
            date = DateHelper.parseIsoDate(object.optString("iso"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("__type", "Date");
            // Formats in UTC with milliseconds, so epoch zero becomes 1970-01-01T00:00:00.000Z;
            // each call builds its own formatter, so none is shared.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.put("iso", format.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
