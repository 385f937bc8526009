package com.drarenor.athena.executionengine.core.holder;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.ReadContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one parsed JSON document per data source, so repeated JSON path reads of the same data do
 * not parse it again.
 */
public class ReadContextHolder {

    /**
     * With SUPPRESS_EXCEPTIONS, a path missing from the data reads as null instead of throwing.
     */
    private static final Configuration CONFIGURATION = Configuration.defaultConfiguration()
            .addOptions(Option.SUPPRESS_EXCEPTIONS);

    /**
     * Concurrent because actions read on pool threads.
     */
    private final Map<String, ReadContext> readContexts = new ConcurrentHashMap<>();

    public Object getData(String key, Object json, String jsonPath) {
        // Cached by key alone, so json is ignored once the key has a parsed document. Call
        // removeReadContext when a source's data changes.
        return readContexts.computeIfAbsent(key, k -> JsonPath.using(CONFIGURATION).parse(json)).read(jsonPath);
    }

    public void removeReadContext(String key) {
        readContexts.remove(key);
    }
}
