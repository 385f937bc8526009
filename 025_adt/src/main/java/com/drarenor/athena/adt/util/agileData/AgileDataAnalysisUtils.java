/*
 * Moves data between an agile-data query and the message flow around it. transAnalysisParams
 * stores the request parameters and the route in the event's history map. getTransShowInfo copies
 * display fields from a query result into an outgoing map.
 */
package com.drarenor.athena.adt.util.agileData;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.ade.AdeMetricReqDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;

/**
 * 取数分析参数与展示信息的转换
 */
public class AgileDataAnalysisUtils {

    /**
     * Display fields that getTransShowInfo copies, in this order.
     */
    private static final String[] SHOW_KEYS = {"title", "showType", "showDefine", "snapshotId"};

    private AgileDataAnalysisUtils() {
    }

    /**
     * 把本次取数的请求参数记入事件的 historyData(analysisParams), 供后续分析与追问使用
     */
    public static void transAnalysisParams(QuerySchemaResDTO responseData, AdeMetricReqDTO adeMetricReqDTO, AthenaMessageEvent event) {
        if (Objects.isNull(event) || Objects.isNull(adeMetricReqDTO)) {
            return;
        }
        // The event's existing history map is reused so that earlier entries survive; a new map is
        // created only when there is none, which is why setHistoryData runs at the end.
        Map<String, Object> historyData = event.getHistoryData() == null ? new HashMap<>() : event.getHistoryData();
        // The DTO is stored as a map built from its JSON form and replaces any earlier
        // analysisParams.
        historyData.put("analysisParams", CommonUtil.convertObjectToMap(adeMetricReqDTO));
        if (Objects.nonNull(responseData)) {
            // route is written only when responseData is present; otherwise an earlier route
            // stays.
            historyData.put("route", responseData.getRoute());
        }
        event.setHistoryData(historyData);
    }

    /**
     * 把取数结果里的展示信息复制到发送内容
     */
    public static void getTransShowInfo(Map<String, Object> data, Map<String, Object> sendMap, String lang) {
        if (MapUtils.isEmpty(data) || Objects.isNull(sendMap)) {
            return;
        }
        for (String key : SHOW_KEYS) {
            // Values already in sendMap win, and a key that is present in data with a null value
            // is still copied.
            if (data.containsKey(key) && !sendMap.containsKey(key)) {
                sendMap.put(key, data.get(key));
            }
        }
        // When given, lang overwrites any value already in sendMap.
        if (lang != null) {
            sendMap.put("lang", lang);
        }
    }
}
