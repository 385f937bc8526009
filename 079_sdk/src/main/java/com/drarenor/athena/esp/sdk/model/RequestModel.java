/*
 * Mutable description of one ESP call: caller identity, target service, invocation mode, payload,
 * and the datakey, eoc, om and dispatch data. getHttpHeaders turns these fields into the protocol
 * headers. Lombok provides the plain accessors. The hand-written setters and add methods copy maps
 * or create them, so entries can be added before any map was set.
 */
package com.drarenor.athena.esp.sdk.model;

import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import lombok.Data;
import org.apache.commons.codec.digest.DigestUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Data
public class RequestModel {

    /**
     * Defaults to synchronous; Invoker's entry points overwrite it.
     */
    private InvokeTypeEnum invokeType = InvokeTypeEnum.SYNC;

    private String hostProd;

    private String hostVer;

    private String hostId;

    private String hostAcct;

    private String hostEmpAcct;

    private String language;

    private String tenantId;

    private String serviceProd;

    private String serviceProdUid;

    private String serviceName;

    private String appId;

    private String appVersion;

    private boolean idempotency;

    private String bodyJsonString;

    /**
     * Never null: it starts empty, and setHeaderMap replaces null with an empty map.
     */
    private Map<String, String> headerMap = new HashMap<>();

    /**
     * Null until it is set or until addDatakey creates it. The Lombok setter keeps the caller's
     * map itself, so addDatakey may write into that map.
     */
    private Map<String, String> datakeyMap;

    private Map<String, String> eocMap;

    private Map<String, String> omMap;

    /**
     * Insertion-ordered and duplicate-free, so adding the same company twice keeps one entry.
     */
    private Set<String> dispatchCompanys = new LinkedHashSet<>();

    private List<EocDispatchInfoModel> eocDispatchInfoModelList;

    private Map<String, String> debugInfo = new HashMap<>();

    /**
     * Copies the given map, so later addHeader calls never touch the caller's map.
     */
    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap == null ? new HashMap<>() : new HashMap<>(headerMap);
    }

    /**
     * Values are stored as strings. A string is kept as is and any other value is turned into Gson
     * JSON, for example 5 becomes "5" and the list [1,2] becomes "[1,2]". Null values are dropped,
     * and a null map clears the field.
     */
    public void setEocMap(Map<String, ?> eocMap) {
        if (eocMap == null) {
            this.eocMap = null;
            return;
        }
        this.eocMap = new HashMap<>();
        eocMap.forEach((key, value) -> {
            if (value != null) {
                this.eocMap.put(key, value instanceof String ? (String) value : new Gson().toJson(value));
            }
        });
    }

    public String getHeader(String key) {
        return headerMap.get(key);
    }

    public String getUserToken() {
        return headerMap.get("token");
    }

    public void addHeader(String key, String value) {
        headerMap.put(key, value);
    }

    public void addDatakey(String key, String value) {
        if (datakeyMap == null) {
            datakeyMap = new HashMap<>();
        }
        datakeyMap.put(key, value);
    }

    public void addEocId(String key, String value) {
        if (eocMap == null) {
            eocMap = new HashMap<>();
        }
        eocMap.put(key, value);
    }

    public void addOmId(String key, String value) {
        if (omMap == null) {
            omMap = new HashMap<>();
        }
        omMap.put(key, value);
    }

    public void addDispatchCompany(String eocCompanyId) {
        dispatchCompanys.add(eocCompanyId);
    }

    public void setAppVer(String appId, String appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
    }

    public String getDebugInfo(String key) {
        return debugInfo.get(key);
    }

    /**
     * The ESP protocol headers (digi-type, digi-host, digi-service, digi-key, datakey, eoc and om maps) on top of
     * the caller's headers, in a new map on every call.
     */
    public Map<String, Object> getHttpHeaders() {
        // Starts from a copy of the caller's headers, so the protocol headers put below replace
        // caller headers with the same name while headerMap itself stays unchanged.
        Map<String, Object> headers = new HashMap<>(headerMap);
        JsonObject host = new JsonObject();
        host.addProperty("prod", hostProd);
        host.addProperty("ver", hostVer);
        host.addProperty("ip", "");
        host.addProperty("id", hostId);
        host.addProperty("lang", language);
        host.addProperty("acct", hostAcct);
        host.addProperty("eoc_acct", hostEmpAcct);
        // The millisecond timestamp makes each call's digi-host, and so its digi-key, differ.
        host.addProperty("timestamp", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        JsonObject service = new JsonObject();
        service.addProperty("tenant_id", tenantId);
        service.addProperty("prod", serviceProd);
        service.addProperty("uid", serviceProdUid);
        service.addProperty("name", serviceName);
        // app_ver is added only together with app_id.
        if (appId != null) {
            service.addProperty("app_id", appId);
            service.addProperty("app_ver", appVersion);
        }
        headers.put("digi-type", invokeType.getType());
        headers.put("digi-host", host.toString());
        headers.put("digi-service", service.toString());
        // digi-key is the 32-character hex MD5 of the host JSON followed by the service JSON.
        headers.put("digi-key", DigestUtils.md5Hex(host.toString() + service.toString()));
        Gson gson = new Gson();
        // Each of the three map headers is sent only when its map has entries.
        if (datakeyMap != null && !datakeyMap.isEmpty()) {
            headers.put("digi-datakey", gson.toJson(datakeyMap));
        }
        if (eocMap != null && !eocMap.isEmpty()) {
            headers.put("digi-eocmap", gson.toJson(eocMap));
        }
        if (omMap != null && !omMap.isEmpty()) {
            headers.put("digi-ommap", gson.toJson(omMap));
        }
        // routerKey defaults to the tenant id, but a routerKey header supplied by the caller wins.
        headers.putIfAbsent("routerKey", tenantId);
        return headers;
    }
}
