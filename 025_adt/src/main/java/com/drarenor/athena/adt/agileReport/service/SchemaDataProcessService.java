/*
 * Declares how a message event becomes the schema query result for an information card, either
 * directly or from a result already received over SSE, plus building that SSE request body.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Both process methods return a Pair whose left Boolean flag travels with the QuerySchemaResDTO on
 * the right.
 */
public interface SchemaDataProcessService {

    /**
     * 取得資訊卡所需數據
     *
     * @param messageEvent
     * @return
     */
    Pair<Boolean, QuerySchemaResDTO> process(AthenaMessageEvent messageEvent);


    /**
     * 組装SSE请求体
     *
     * @param messageEvent
     * @return
     */
    Map<String, Object> getQuerySchemaReq(AthenaMessageEvent messageEvent);

    /**
     * 取得資訊卡所需數據 SSE
     *
     * @param messageEvent
     * @param result
     * @return
     */
    Pair<Boolean, QuerySchemaResDTO> sseProcess(AthenaMessageEvent messageEvent, JSONObject result);
}
