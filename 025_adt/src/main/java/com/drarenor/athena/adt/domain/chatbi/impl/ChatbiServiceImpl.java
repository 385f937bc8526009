/*
 * Calls ChatBI endpoints under the configured ChatBI base URL. Each public method chooses a path
 * and a result type, then hands the body, user and locale to one generic post helper. The response
 * is read as a string and parsed by fastjson into the requested type. Event-based methods take the
 * user and language from the event. Methods that take an AuthoredUser send no locale header.
 */
package com.drarenor.athena.adt.domain.chatbi.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSpecialUploadReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.SchemaPushReportResDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.app.env.AdtEnvProperties;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.domain.dto.ScrumbiGenaratePPTReq;
import com.drarenor.athena.adt.domain.dto.ScrumbiGenaratePPTRes;
import com.drarenor.athena.adt.domain.dto.ScrumbiPPTAnalyzeDTO;
import com.drarenor.athena.adt.domain.dto.schema.AutoDataQuestionResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaLiteResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaAnalysisAttributionResDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaFluctuateResDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * ChatBI(scrumbi)的同步接口: 应答整体转为对应 DTO, 调用失败时为 null
 */
@Slf4j
@Service
public class ChatbiServiceImpl implements ChatbiService {

    @Autowired
    private AdtEnvProperties adtEnvProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public QuerySchemaResDTO getQuerySchema(QuerySchemaReqDTO querySchemaReqDTO, AthenaMessageEvent event) {
        // getQuerySchema and getQuerySchemaV2 hit the same path and parse the same type; only the
        // declared body type differs.
        return post("/scrumbi/chat", querySchemaReqDTO, event.getUser(), event.getLang(), QuerySchemaResDTO.class);
    }

    @Override
    public QuerySchemaResDTO getQuerySchemaV2(Map<String, Object> querySchemaReqDTO, AthenaMessageEvent event) {
        return post("/scrumbi/chat", querySchemaReqDTO, event.getUser(), event.getLang(), QuerySchemaResDTO.class);
    }

    @Override
    public QuerySchemaLiteResDTO getQuerySchemaSpecial(Map<String, Object> querySchemaDTO, AthenaMessageEvent event) {
        // The special and lite queries both parse into QuerySchemaLiteResDTO but use different
        // paths.
        return post("/scrumbi/chat/special", querySchemaDTO, event.getUser(), event.getLang(), QuerySchemaLiteResDTO.class);
    }

    @Override
    public SchemaPushReportResDTO schemaPushReport(AuthoredUser authoredUser, AgileDataSpecialUploadReqDTO agileDataSpecialUploadDto) {
        return post("/scrumbi/report/push", agileDataSpecialUploadDto, authoredUser, null, SchemaPushReportResDTO.class);
    }

    @Override
    public QuerySchemaLiteResDTO getQuerySchemaSpecialLite(Map<String, Object> querySchemaReqDTO, AthenaMessageEvent event) {
        return post("/scrumbi/chat/lite", querySchemaReqDTO, event.getUser(), event.getLang(), QuerySchemaLiteResDTO.class);
    }

    @Override
    public Map<String, Object> getResultAnalysis(Map<String, Object> schemaJsonStr, AuthoredUser authoredUser) {
        // Passing the raw Map.class makes T a raw Map, which is returned unchecked as Map<String,
        // Object>, and null on any failure.
        return post("/scrumbi/result/analysis", schemaJsonStr, authoredUser, null, Map.class);
    }

    @Override
    public SchemaFluctuateResDTO getFluctuateAnalysis(AthenaMessageEvent event, AnalysisFluctuateReqDTO analysisFluctuateReqDTO) {
        return post("/scrumbi/analysis/fluctuate", analysisFluctuateReqDTO, event.getUser(), event.getLang(), SchemaFluctuateResDTO.class);
    }

    @Override
    public SchemaAnalysisAttributionResDTO getAttributionAnalysis(AthenaMessageEvent event, AnalysisAttributionReqDTO analysisAttributionReqDTO) {
        return post("/scrumbi/analysis/attribution", analysisAttributionReqDTO, event.getUser(), event.getLang(), SchemaAnalysisAttributionResDTO.class);
    }

    @Override
    public ScrumbiPPTAnalyzeDTO getPPTAnalyze(AuthoredUser authoredUser, Map<String, Object> scrumbiPPTAnalyzeCmdList, String analyzeType) {
        // Copying the caller's map leaves the argument unchanged when analyzeType is added. A null
        // map throws NullPointerException here, outside post's catch.
        Map<String, Object> body = new HashMap<>(scrumbiPPTAnalyzeCmdList);
        body.put("analyzeType", analyzeType);
        return post("/scrumbi/ppt/analyze", body, authoredUser, null, ScrumbiPPTAnalyzeDTO.class);
    }

    @Override
    public ScrumbiGenaratePPTRes generatePPT(AuthoredUser authoredUser, ScrumbiGenaratePPTReq pptUrlDTOList, String analyzeType) {
        // A fastjson round trip turns the request DTO into a mutable map, so analyzeType can sit
        // beside its fields.
        Map<String, Object> body = JSON.parseObject(JSON.toJSONString(pptUrlDTOList));
        body.put("analyzeType", analyzeType);
        return post("/scrumbi/ppt/genarate", body, authoredUser, null, ScrumbiGenaratePPTRes.class);
    }

    @Override
    public AutoDataQuestionResDTO getIntentionConfirm(AthenaMessageEvent event, Map<String, Object> scrumbiCmdList) {
        return post("/scrumbi/intention/confirm", scrumbiCmdList, event.getUser(), event.getLang(), AutoDataQuestionResDTO.class);
    }

    /**
     * Sends one token header, plus the tenant id as Routerkey, only when a user is given. A null
     * user means no auth headers at all.
     */
    private <T> T post(String path, Object body, AuthoredUser user, String locale, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (user != null) {
            headers.set("token", user.getToken());
            headers.set("Routerkey", user.getTenantId());
        }
        if (locale != null) {
            headers.set("locale", locale);
        }
        try {
            // Reading the body as a String and parsing it here lets one helper serve every result
            // type, including Map.
            String res = restTemplate.exchange(adtEnvProperties.getChatBIUrl() + path, HttpMethod.POST, new HttpEntity<>(body, headers), String.class).getBody();
            // A missing body gives null, the same as a caught exception, so callers cannot tell no
            // answer from a failed call.
            return res == null ? null : JSON.parseObject(res, type);
        } catch (Exception e) {
            // HTTP error statuses, I/O errors and JSON parse errors all end here; only the message
            // is logged.
            log.error("ChatBI {} failed: {}", path, e.getMessage());
            return null;
        }
    }
}
