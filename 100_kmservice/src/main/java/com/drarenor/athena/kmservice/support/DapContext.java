/*
 * Keeps a request's headers, profiles and eocInfo as separate maps and merges them into one on
 * demand.
 */
package com.drarenor.athena.kmservice.support;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class DapContext {

    private Map<String, Object> profiles = new HashMap<>();
    private Map<String, Object> headers = new HashMap<>();
    private Map<String, Object> eocInfo = new HashMap<>();

    public Map<String, Object> contextInfo(){
        Map<String, Object> all = new HashMap<>();
        all.putAll(headers);
        // Profiles are added after headers, so a profile entry replaces a header with the same
        // key. An "eocInfo" key from either map is then replaced by the nested map.
        all.putAll(profiles);
        all.put("eocInfo", eocInfo);
        return all;
    }

}
