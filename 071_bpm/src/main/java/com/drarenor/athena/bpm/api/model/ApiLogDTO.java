/*
 * Collects one API call's log, with timing, status and request, response and footprint maps filled
 * key by key, then turns it into a MongoDB Document for storage.
 */
package com.drarenor.athena.bpm.api.model;

import com.drarenor.athena.bpm.common.domain.BaseDO;
import com.drarenor.athena.bpm.common.util.JsonUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bson.Document;

/**
 * Api 呼叫的 Log 内容
 */
@Getter
@Setter
public class ApiLogDTO extends BaseDO {
    private String appId;
    private String uri;
    private int status;
    private long duration;
    private Date startTime;
    private Date endTime;
    /**
     * LinkedHashMap keeps insertion order, so entries stay in the order addRequest and addResponse
     * added them.
     */
    private Map<String, Object> request = new LinkedHashMap<>();
    private Map<String, Object> response = new LinkedHashMap<>();
    private Map<String, Object> footprint = new LinkedHashMap<>();

    public void addRequest(String key, Object value) {
        this.request.put(key, value);
    }

    public void addResponse(String key, Object value) {
        this.response.put(key, value);
    }

    /**
     * 转为 MongoDB 文档，时间栏位保持日期类型
     */
    public Document toDocument() {
        // The document is built from Jackson JSON text, where a Date comes out as a number by
        // default. startTime and endTime are therefore put back as Date objects so they are stored
        // as BSON dates.
        Document document = Document.parse(JsonUtils.toJson(this));
        document.put("startTime", this.startTime);
        document.put("endTime", this.endTime);
        return document;
    }
}
