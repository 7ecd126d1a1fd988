/*
 * Replacement of the device client SDK (can't be had here): the line format spoken with the device.
 * Phone to device: "PUT <topic> k=v&k=v"; device to phone: "NOTIFY <topic> <errorType> k=v&k=v";
 * values URL-encoded (UTF-8).
 */
package com.jieli.lib.dv.control;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

class Wire {

    static String put(String topic, Map<String, String> params) {
        StringBuilder sb = new StringBuilder("PUT ").append(topic);
        String query = encode(params);
        if (!query.isEmpty()) {
            sb.append(' ').append(query);
        }
        return sb.toString();
    }

    /** A NOTIFY line as a NotifyInfo, or null for any other line. */
    static NotifyInfo parseNotify(String line) {
        String[] parts = line.trim().split(" ", 4);
        if (parts.length < 3 || !"NOTIFY".equals(parts[0])) {
            return null;
        }
        int errorType;
        try {
            errorType = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        return new NotifyInfo(parts[1], errorType, decode(parts.length > 3 ? parts[3] : ""));
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    static Map<String, String> decode(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
