/*
 * Turns the device's media list JSON into FileInfo objects and keeps the last good list in a
 * singleton. parseJSonData builds a fresh list first and swaps it into infoList under that list's
 * lock only when every entry parsed, so a bad list leaves the old one in place. The outcome
 * reaches the listener through the main-thread handler. toFileInfo does the per-entry work for
 * both parseJSonData and parseFileInfo, and getVideoInfoList copies the video entries under the
 * same lock.
 */
package com.jieli.stream.dv.running2.util.json;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.util.json.listener.OnCompletedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Parses the device's media list, {"file_list":[{"name","path","video" 1/0,"time" yyyyMMddHHmmss,
 * "duration" s,"camera" "1" = rear,"lock" 1/0}, ...]}, into FileInfo entries and keeps them.
 */
public class JSonManager {
    private static JSonManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FileInfo> infoList = new ArrayList<>();

    public static synchronized JSonManager getInstance() {
        if (instance == null) {
            instance = new JSonManager();
        }
        return instance;
    }

    /** Parses the list; the listener gets true on the main thread when it parsed. */
    public void parseJSonData(String json, final OnCompletedListener<Boolean> listener) {
        boolean ok;
        try {
            // getJSONArray throws when file_list is missing or not an array, so that counts as a
            // failed parse.
            JSONArray array = new JSONObject(json).getJSONArray("file_list");
            List<FileInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toFileInfo(array.getJSONObject(i)));
            }
            // One malformed entry throws out of the loop before this block is reached, so infoList
            // is never left partly filled.
            synchronized (infoList) {
                infoList.clear();
                infoList.addAll(list);
            }
            ok = true;
        } catch (JSONException | ParseException e) {
            ok = false;
        }
        if (listener != null) {
            final boolean result = ok;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(result);
                }
            });
        }
    }

    /**
     * Returns the same list object that parseJSonData refills, not a copy.
     */
    public List<FileInfo> getInfoList() {
        return infoList;
    }

    public List<FileInfo> getVideoInfoList() {
        List<FileInfo> videos = new ArrayList<>();
        synchronized (infoList) {
            for (FileInfo info : infoList) {
                if (info.isVideo()) videos.add(info);
            }
        }
        return videos;
    }

    /** One file description, or null when it doesn't parse. */
    public static FileInfo parseFileInfo(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return null;
        }
        try {
            return toFileInfo(new JSONObject(desc));
        } catch (JSONException | ParseException e) {
            return null;
        }
    }

    private static FileInfo toFileInfo(JSONObject o) throws JSONException, ParseException {
        FileInfo info = new FileInfo();
        info.setName(o.getString("name"));
        info.setPath(o.getString("path"));
        // optInt yields 0 when the key is missing, so such an entry counts as a photo.
        info.setVideo(o.optInt("video") == 1);
        String time = o.getString("time");
        info.setCreateTime(time);
        Calendar start = Calendar.getInstance();
        // A format made per call rather than a shared one; a time that doesn't match throws
        // ParseException and fails the whole entry.
        start.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
        info.setStartTime(start);
        int duration = o.optInt("duration");
        info.setDuration(duration);
        // End is start plus duration seconds; for example, 12:00:00 with duration 90 gives
        // 12:01:30.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.SECOND, duration);
        info.setEndTime(end);
        info.setCameraType(o.optString("camera", "0"));
        // lock 1 gives type 2; any other value, a missing key included, gives type 1.
        info.setType(o.optInt("lock") == 1 ? 2 : 1);
        return info;
    }
}
