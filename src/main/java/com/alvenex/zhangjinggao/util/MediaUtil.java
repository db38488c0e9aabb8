/*
 * Keeps an in-memory map from random UUID media ids to a pair of URI and MIME type, so the page
 * can refer to a file by its id. Entries are never removed, and they are lost when the process
 * ends.
 */
package com.alvenex.zhangjinggao.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Media ids the page gets for files of the app (recordings, photos), with their URI and type. */
public class MediaUtil {
    private static final Map<String, String[]> MEDIA = new ConcurrentHashMap<>();

    public static String createMediaId(String uri, String mimeType) {
        String id = UUID.randomUUID().toString();
        MEDIA.put(id, new String[]{uri, mimeType});
        return id;
    }

    /** The URI of the media, or "" for an unknown id. */
    public static String getUriString(String mediaId) {
        String[] media = MEDIA.get(mediaId);
        return media == null ? "" : media[0];
    }

    public static String getMimeType(String mediaId) {
        String[] media = MEDIA.get(mediaId);
        // Unlike getUriString, this returns null for an unknown id.
        return media == null ? null : media[1];
    }
}
