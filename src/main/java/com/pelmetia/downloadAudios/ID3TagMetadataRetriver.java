/*
 * Reads a JSON object embedded in the first or second text line of the file at a given path into a
 * map, and keeps each parsed map in a process-wide cache keyed by that path. Callers build a
 * retriever for a path and call getID3Metadata. A cached path returns the same map instance
 * without opening the file. Any read or parse failure is logged and yields a new empty map that is
 * not cached, so a later call tries the file again.
 */
package com.pelmetia.downloadAudios;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import utils.Logger;

class ID3TagMetadataRetriver {

    private static final String TAG = ID3TagMetadataRetriver.class.getSimpleName();
    private String filePath;
    /**
     * Static, so it outlives instances and is shared by every retriever; no entry is ever removed.
     */
    private final static Map<String, Map<String, Object>> cachedID3MetadataMap = new HashMap<>();

    public ID3TagMetadataRetriver(String filePath) {
        super();
        this.filePath = filePath;
    }

    public Map<String, Object> getID3Metadata() {
        final long begin = System.currentTimeMillis();
        Map<String, Object> map;
        try {
            map = cachedID3MetadataMap.get(filePath);
            if(map != null) {
                Logger.d(TAG, "getID3Metadata() from cache");
                return map;
            } else {
                BufferedReader bufferedFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath)), Charset.defaultCharset()));
                String line = bufferedFileReader.readLine();
                // Only one extra line is tried; if neither line holds '{', indexOf below returns
                // -1, substring throws, and the catch returns an empty map.
                if(!line.contains("{")) {
                    line = bufferedFileReader.readLine();
                }
                bufferedFileReader.close();
                // Trims to the span from the first '{' to the last '}', so 'xx{"a":1}yy' becomes
                // '{"a":1}'.
                line = line.substring(line.indexOf("{"));
                line = line.substring(0, line.lastIndexOf("}") + 1);
                ObjectMapper objectMapper = new ObjectMapper();
                map = objectMapper.readValue(new InputStreamReader(new ByteArrayInputStream(line.getBytes(Charset.defaultCharset()))), new TypeReference<Map<String, Object>>() {});
                cachedID3MetadataMap.put(filePath, map);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getID3Metadata() " + filePath, e);
            map = new HashMap<>();
        }
        Logger.d(TAG, "getID3Metadata() AFTER " + (System.currentTimeMillis() - begin));
        return map;
    }
}
