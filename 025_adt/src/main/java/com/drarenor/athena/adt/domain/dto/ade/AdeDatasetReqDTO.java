/*
 * A request for fetching data by dataset, assembled by BuildDatasetAdeReq from a message event and
 * the dataset part of a querySchema result. The event supplies who asks, the question, the locale,
 * the serial number, the scene and the product info. The dataset supplies the app code, solution
 * step, dataset list, EOC maps, tags, show definition, preview flag, stream data and SQL. For
 * subscription events a param map records the subscription type, the asaCode and the rule and
 * chart title from msgExt.
 */
package com.drarenor.athena.adt.domain.dto.ade;

import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaDatasetDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaMetricShowDefine;
import com.drarenor.athena.appcore.util.TimeUtils;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AdeDatasetReqDTO implements Serializable {

    private String tenantId;

    private String requestor;

    private String requestTime;

    private String locale;

    private String messageId;

    private String question;

    private String method;

    /**
     * A primitive, so it defaults to false; the builder sets it to false explicitly as well.
     */
    private boolean mock;

    private String appCode;

    private SceneDTO scene;

    /**
     * Receives the dataset's solution step as an untyped Object, separate from datasetList, which
     * holds the list of datasets.
     */
    private Object dataset;

    private List<Map<String, Object>> datasetList;

    private List<Map<String, Object>> eocMaps;

    private List<Map<String, Object>> dataTag;

    private SchemaMetricShowDefine showDefine;

    private Map<String, Object> param;

    private List<Map<String, Object>> productLineInfo;

    private String explain4Gpt;

    private String productVersion;

    private boolean tablePreviewIf;

    private List<Map<String, Object>> stepFilterAnalysis;

    private boolean filterAnalysis;

    private Boolean saveTransResult;

    private Map<String, Object> processStreamData;

    private Map<String, Object> orgOutPutSql;

    /**
     * 根据 querySchema 返回的数据集组装取数请求
     */
    public static AdeDatasetReqDTO BuildDatasetAdeReq(AthenaMessageEvent event, QuerySchemaDatasetDTO dataset) {
        AdeDatasetReqDTO req = new AdeDatasetReqDTO();
        Map<String, Object> param = new HashMap<>();
        // param is filled only for subscription events. Otherwise it stays an empty HashMap, and
        // the request never carries a null param.
        if (event.isSubscribe()) {
            param.put("type", "2");
            param.put("undeletable", event.isUndeletable());
            param.put("asaCode", event.getAsaCode());
            // msgExt may be null, in which case ruleId and chartTitle are left out. When msgExt is
            // present but lacks a key, a null value is stored under that key.
            if (event.getMsgExt() != null) {
                param.put("ruleId", event.getMsgExt().get("ruleId"));
                param.put("chartTitle", event.getMsgExt().get("chartTitle"));
            }
        }
        req.setParam(param);
        req.setTenantId(event.getUser().getTenantId());
        req.setRequestor(event.getUser().getUserId());
        // Stamps the time the request is built, not the event time, using the server's default
        // zone.
        req.setRequestTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        req.setLocale(event.getLang());
        // The event's serial number is sent as text; for example 1024 becomes "1024".
        req.setMessageId(String.valueOf(event.getGenerateSerialNo()));
        req.setQuestion(event.getQuestion());
        // Marks the request as a dataset fetch, using the same SchemaDataEnum whose codes also
        // label querySchema routes.
        req.setMethod(SchemaDataEnum.DATASET.getCode());
        req.setMock(false);
        req.setScene(event.getSceneDTO());
        req.setProductLineInfo(event.getProductLineInfo());
        req.setProductVersion(event.getProductVersion());
        req.setSaveTransResult(event.getSaveTransResult());
        // With a null dataset the request still carries the caller, question and scene, but has no
        // app code or dataset fields, and tablePreviewIf stays false.
        if (dataset != null) {
            req.setAppCode(dataset.getAppCode());
            req.setDataset(dataset.getSolutionStep());
            req.setDatasetList(dataset.getDatasetList());
            req.setEocMaps(dataset.getEocMaps());
            req.setDataTag(dataset.getDataTag());
            req.setShowDefine(dataset.getShowDefine());
            req.setExplain4Gpt(dataset.getExplain4Gpt());
            req.setTablePreviewIf(dataset.isTablePreviewIf());
            req.setProcessStreamData(dataset.getProcessStreamData());
            req.setOrgOutPutSql(dataset.getOrgOutPutSql());
        }
        return req;
    }
}
