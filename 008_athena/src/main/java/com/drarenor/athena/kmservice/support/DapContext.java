/*
 * Collects per-request data in three maps and merges them into one flat view.
 */
package com.drarenor.athena.kmservice.support;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class DapContext {

    private Map<String, Object> profiles = new HashMap<>();
    /**
     * 当前request从header中获得的数据
     */
    private Map<String, Object> headers = new HashMap<>();
    private Map<String, Object> eocInfo = new HashMap<>();


    /**
     * Profiles go in after headers, so on a shared key the profile value wins. The key "eocInfo"
     * then takes the whole nested map.
     */
    public Map<String, Object> contextInfo() {
        Map<String, Object> all = new HashMap<>();
        all.putAll(headers);
        all.putAll(profiles);
        all.put("eocInfo", eocInfo);
        return all;
    }
}
