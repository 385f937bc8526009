/*
 * A request for fetching data by metric, assembled by BuildMetricAdeReq from a message event and
 * the metric part of a querySchema result. The event supplies identity, question, locale, serial
 * number, scene, product info and the metric list. The metric supplies the app code, solution
 * step, EOC maps, tags, show definition and explanation text. Subscription events add a param map
 * with type 2, the asaCode and the rule and chart title.
 */
package com.drarenor.athena.adt.domain.dto.ade;

import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaMetricDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaMetricShowDefine;
import com.drarenor.athena.appcore.util.TimeUtils;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AdeMetricReqDTO implements Serializable {

    private String tenantId;

    private String requestor;

    private String requestTime;

    private String locale;

    private String messageId;

    private String question;

    private String method;

    private boolean mock;

    private String appCode;

    private SceneDTO scene;

    private Object metric;

    private List<Map<String, Object>> metricList;

    private List<Map<String, Object>> eocMaps;

    private List<Map<String, Object>> dataTag;

    private SchemaMetricShowDefine showDefine;

    private Map<String, Object> param;

    private List<Map<String, Object>> productLineInfo;

    private String explain4Gpt;

    private String productVersion;

    private List<Map<String, Object>> stepFilterAnalysis;

    private boolean filterAnalysis;

    private Boolean saveTransResult;

    /**
     * 根据 querySchema 返回的指标组装取数请求
     */
    public static AdeMetricReqDTO BuildMetricAdeReq(AthenaMessageEvent event, QuerySchemaMetricDTO metric) {
        AdeMetricReqDTO req = new AdeMetricReqDTO();
        Map<String, Object> param = new HashMap<>();
        // param is filled only for subscription events; otherwise it stays an empty map and is
        // never null.
        if (event.isSubscribe()) {
            param.put("type", "2");
            param.put("undeletable", event.isUndeletable());
            param.put("asaCode", event.getAsaCode());
            // A null msgExt skips both keys. A msgExt without ruleId or chartTitle stores null
            // under that key.
            if (event.getMsgExt() != null) {
                param.put("ruleId", event.getMsgExt().get("ruleId"));
                param.put("chartTitle", event.getMsgExt().get("chartTitle"));
            }
        }
        req.setParam(param);
        req.setTenantId(event.getUser().getTenantId());
        req.setRequestor(event.getUser().getUserId());
        // Records the build time in the server's default zone, not the time of the event.
        req.setRequestTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        req.setLocale(event.getLang());
        req.setMessageId(String.valueOf(event.getGenerateSerialNo()));
        req.setQuestion(event.getQuestion());
        // Tags the request as a metric fetch, unlike the dataset builder, which uses
        // SchemaDataEnum.DATASET.
        req.setMethod(SchemaDataEnum.METRIC.getCode());
        req.setMock(false);
        req.setScene(event.getSceneDTO());
        req.setProductLineInfo(event.getProductLineInfo());
        req.setProductVersion(event.getProductVersion());
        req.setSaveTransResult(event.getSaveTransResult());
        // The metric list comes from the event, not from metric, and is set before the null check.
        // It is therefore present even when metric is null.
        req.setMetricList(event.getMetricList());
        // With a null metric there is no app code, solution step or show definition; only the
        // event-derived fields are sent.
        if (metric != null) {
            req.setAppCode(metric.getAppCode());
            req.setMetric(metric.getSolutionStep());
            req.setEocMaps(metric.getEocMaps());
            req.setDataTag(metric.getDataTag());
            req.setShowDefine(metric.getShowDefine());
            req.setExplain4Gpt(metric.getExplain4Gpt());
        }
        return req;
    }
}
