/*
 * Lombok data holder for one dispatch target: an eoc and om company id pair, with snake_case names
 * for Gson, plus its own datakey map.
 */
package com.drarenor.athena.esp.sdk.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.util.LinkedHashMap;
import java.util.Map;

@Data
public class EocDispatchInfoModel {

    @SerializedName("eoc_company_id")
    private String eocCompanyId;

    @SerializedName("om_company_id")
    private String omCompanyId;

    /**
     * The LinkedHashMap keeps datakeys in insertion order; re-adding a key replaces its value but
     * keeps its place.
     */
    private Map<String, String> datakey = new LinkedHashMap<>();

    public String getDatakey(String key) {
        return datakey.get(key);
    }

    public void addDatakey(String key, String value) {
        datakey.put(key, value);
    }
}
