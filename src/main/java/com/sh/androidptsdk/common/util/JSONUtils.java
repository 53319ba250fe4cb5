package com.sh.androidptsdk.common.util;

import com.sh.androidptsdk.common.entity.CommentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads single values out of the server's JSON text. Text that is not a JSON object, or a missing
 * or null key, gives the default. Object and array values come back as their JSON text.
 */
public class JSONUtils {

    public static int getInt(String json, String key, int def) {
        try {
            return new JSONObject(json).optInt(key, def);
        } catch (JSONException e) {
            return def;
        }
    }

    public static String getString(String json, String key, String def) {
        try {
            return optString(new JSONObject(json), key, def);
        } catch (JSONException e) {
            return def;
        }
    }

    /** The value of key2 inside the object under key1. */
    public static String getString(String json, String key1, String key2, String def) {
        try {
            return optString(new JSONObject(json).optJSONObject(key1), key2, def);
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * The array key2 inside the object under key1, each element as text (def for a null element);
     * an empty list when there is no such array.
     */
    public static List<String> getarray(String json, String key1, String key2, String def) {
        List<String> list = new ArrayList<String>();
        try {
            JSONObject object = new JSONObject(json).optJSONObject(key1);
            JSONArray array = object == null ? null : object.optJSONArray(key2);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.isNull(i) ? def : array.optString(i, def));
                }
            }
        } catch (JSONException e) {
            // not JSON: empty list
        }
        return list;
    }

    /**
     * The "comment" object of the dynamic config's "extends" JSON, or null when there is none.
     */
    public static CommentInfo getCommentInfo(String extendsJson) {
        try {
            JSONObject comment = new JSONObject(extendsJson).optJSONObject("comment");
            if (comment == null) {
                return null;
            }
            CommentInfo info = new CommentInfo();
            info.setTitle(optString(comment, "title", ""));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String optString(JSONObject object, String key, String def) {
        if (object == null || object.isNull(key)) {
            return def;
        }
        return object.optString(key, def);
    }
}
