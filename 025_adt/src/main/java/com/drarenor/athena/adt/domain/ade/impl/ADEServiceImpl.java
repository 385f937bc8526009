/*
 * Calls the ADE HTTP API through one private post helper. Each public method picks an endpoint
 * path, builds a body, and passes a token, tenant and locale taken from the user, event or DTO it
 * receives. post catches every exception and returns either ADE's response map or a map built by
 * failure, so a failed call shows up in code and msg instead of being thrown. Methods with typed
 * results pull the data entry from that map and convert it with fastjson. A failure map has no
 * data, so these methods return null, or an empty list for getTransList.
 */
package com.drarenor.athena.adt.domain.ade.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.SDScencDTO;
import com.drarenor.athena.adt.domain.dto.ade.ADEScencDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeAnalysisAttributionReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeAnalysisAttributionResDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeDataSetFieldReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeSpecialReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeTargetReqDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.apc.AgileAdeApcReqDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * ADE(敏捷数据引擎)取数: 返回 ADE 的应答 {code, msg, data}; 调用失败时为 {code: "-1", msg}
 */
@Slf4j
@Service
public class ADEServiceImpl implements ADEService {

    /**
     * Endpoint paths that post appends to adeUrl. SCHEMA_SQL serves both schema methods, which
     * differ only in the gpt flag and the body fields.
     */
    private static final String SNAPSHOT = "/api/ade/v1/snapshot/data";
    private static final String SNAPSHOT_REALTIME = "/api/ade/v1/snapshot/realtime";
    private static final String SNAPSHOT_TARGET = "/api/ade/v1/snapshot/target";
    private static final String SNAPSHOT_METRIC = "/api/ade/v1/snapshot/metric";
    private static final String SNAPSHOT_SPECIAL = "/api/ade/v1/snapshot/special";
    private static final String SNAPSHOT_APC = "/api/ade/v1/snapshot/apc";
    private static final String SCHEMA_SQL = "/api/ade/v1/schema/sql";
    private static final String ESSENTIAL_FACTOR = "/api/ade/v1/essentialFactor";
    private static final String DATASET_FIELDS = "/api/ade/v1/dataset/fields";
    private static final String TRANS_PRESENT = "/api/ade/v1/trans/present";
    private static final String TRANS_LIST = "/api/ade/v1/trans/list";
    private static final String ANALYSIS_ATTRIBUTION = "/api/ade/v1/analysis/attribution";

    @Value("${ade.url:}")
    private String adeUrl;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public SnapShotDTO getSnapShotData(SDScencDTO dto) {
        // Sends the DTO's own tenant and locale but no token, so post sets neither token header.
        // The result is null whenever ADE returns no data object.
        return toSnapShot(post(SNAPSHOT, dto, null, dto.getTenantId(), dto.getLocale()));
    }

    @Override
    public Map<String, Object> getRealtimeSnapShotData(AuthoredUser authoredUser, ADEScencDTO dto, AthenaMessageEvent msg) {
        // Token and tenant come from the user, but the locale comes from the message event's
        // language.
        return post(SNAPSHOT_REALTIME, dto, authoredUser.getToken(), authoredUser.getTenantId(), msg.getLang());
    }

    @Override
    public Map<String, Object> getSchemaSQL(AuthoredUser authoredUser, String uid, String agent) {
        Map<String, Object> body = new HashMap<>();
        body.put("snapshotId", uid);
        body.put("agent", agent);
        // With gpt=true the agent goes along too; the no-GPT variant sends gpt=false and no agent.
        body.put("gpt", true);
        return post(SCHEMA_SQL, body, authoredUser.getToken(), authoredUser.getTenantId(), null);
    }

    @Override
    public Map<String, Object> getSchemaSQLNoGPT(AgileDataLogEvent agileDataLogEvent) {
        Map<String, Object> body = new HashMap<>();
        body.put("snapshotId", agileDataLogEvent.getSnapshotId());
        body.put("gpt", false);
        AuthoredUser user = agileDataLogEvent.getAuthoredUser();
        // Every value sent here comes from the log event: the snapshot id, the event user's token
        // and tenant, and the event locale.
        return post(SCHEMA_SQL, body, user.getToken(), user.getTenantId(), agileDataLogEvent.getLocal());
    }

    @Override
    public Map<String, Object> reqTargetSnapShotData(AdeTargetReqDTO adeTargetReqDTO, AthenaMessageEvent msg) {
        // The target, metric and special snapshot requests differ only in path and body. Each
        // sends the event user's token and tenant and the event language.
        return post(SNAPSHOT_TARGET, adeTargetReqDTO, msg.getUser().getToken(), msg.getUser().getTenantId(), msg.getLang());
    }

    @Override
    public Map<String, Object> reqMetricSnapShotData(Map<String, Object> param, AthenaMessageEvent msg) {
        return post(SNAPSHOT_METRIC, param, msg.getUser().getToken(), msg.getUser().getTenantId(), msg.getLang());
    }

    @Override
    public Map<String, Object> reqSpecialSnapShotData(AdeSpecialReqDTO adeSpecialReqDTO, AthenaMessageEvent msg) {
        return post(SNAPSHOT_SPECIAL, adeSpecialReqDTO, msg.getUser().getToken(), msg.getUser().getTenantId(), msg.getLang());
    }

    @Override
    public SnapShotDTO reqApcSnapShotDataBySync(AgileAdeApcReqDTO agileAdeApcReqDTO, AuthoredUser user, String uid) {
        // Serializing the DTO to JSON and parsing it back gives a mutable map, so uid can sit
        // beside the DTO's fields. No locale header is sent.
        Map<String, Object> body = JSON.parseObject(JSON.toJSONString(agileAdeApcReqDTO));
        body.put("uid", uid);
        return toSnapShot(post(SNAPSHOT_APC, body, user.getToken(), user.getTenantId(), null));
    }

    @Override
    public Map<String, Object> getEssentialFactor(AthenaMessageEvent msg, Map<String, Object> param) {
        return post(ESSENTIAL_FACTOR, param, msg.getUser().getToken(), msg.getUser().getTenantId(), msg.getLang());
    }

    @Override
    public Map<String, Object> getDataSetFieldList(AuthoredUser authoredUser, AdeDataSetFieldReqDTO adeDataSetFieldReqDTO, String sessionId) {
        // Uses the same JSON round trip to add sessionId. Here the locale comes from the request
        // DTO itself.
        Map<String, Object> body = JSON.parseObject(JSON.toJSONString(adeDataSetFieldReqDTO));
        body.put("sessionId", sessionId);
        return post(DATASET_FIELDS, body, authoredUser.getToken(), authoredUser.getTenantId(), adeDataSetFieldReqDTO.getLocale());
    }

    @Override
    public Map<String, Object> transPresentAgileData(AuthoredUser user, String moduleName, String language, SnapShotDTO snapShotDTO, String module) {
        Map<String, Object> body = new HashMap<>();
        body.put("moduleName", moduleName);
        body.put("module", module);
        body.put("snapshot", snapShotDTO);
        return post(TRANS_PRESENT, body, user.getToken(), user.getTenantId(), language);
    }

    @Override
    public List<String> getTransList(SnapShotDTO snapShotDTO, AuthoredUser user, String module) {
        Map<String, Object> body = new HashMap<>();
        body.put("module", module);
        body.put("snapshot", snapShotDTO);
        // The data value is serialized again and parsed as a string array. A failure map has no
        // data, so a failed call yields an empty list rather than null.
        Object data = post(TRANS_LIST, body, user.getToken(), user.getTenantId(), null).get("data");
        return data == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(data), String.class);
    }

    @Override
    public AdeAnalysisAttributionResDTO getAttributionDimension(AthenaMessageEvent msg, AdeAnalysisAttributionReqDTO adeAnalysisAttributionReqDTO) {
        // An absent or empty data object yields null here, unlike the empty list returned by
        // getTransList.
        Map<String, Object> data = MapUtils.getMap(post(ANALYSIS_ATTRIBUTION, adeAnalysisAttributionReqDTO,
                msg.getUser().getToken(), msg.getUser().getTenantId(), msg.getLang()), "data");
        return MapUtils.isEmpty(data) ? null : new JSONObject(data).toJavaObject(AdeAnalysisAttributionResDTO.class);
    }

    /**
     * getMap returns null when res has no data entry or data is not a map, and isEmpty treats that
     * null as empty. Both snapshot-returning methods therefore give null on failure.
     */
    private SnapShotDTO toSnapShot(Map<String, Object> res) {
        Map<String, Object> data = MapUtils.getMap(res, "data");
        return MapUtils.isEmpty(data) ? null : new JSONObject(data).toJavaObject(SnapShotDTO.class);
    }

    /**
     * Each header is added only when its value is non-null. The token goes out twice, as token and
     * as digi-middleware-auth-user, and the tenant id goes out as Routerkey.
     */
    private Map<String, Object> post(String path, Object body, String token, String tenantId, String locale) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("token", token);
            headers.set("digi-middleware-auth-user", token);
        }
        if (tenantId != null) {
            headers.set("Routerkey", tenantId);
        }
        if (locale != null) {
            headers.set("locale", locale);
        }
        try {
            // RestTemplate's default handler raises HTTP error statuses as exceptions, so they
            // land in the catch below along with I/O errors.
            Map<?, ?> res = restTemplate.exchange(adeUrl + path, HttpMethod.POST, new HttpEntity<>(body, headers), Map.class).getBody();
            // The caller gets a new HashMap copy of the body. A null body becomes a failure whose
            // msg is "empty response".
            return Objects.isNull(res) ? failure("empty response") : new HashMap<>((Map<String, Object>) res);
        } catch (Exception e) {
            log.error("ADE {} failed: {}", path, e.getMessage());
            // Only the exception message is logged and returned; the stack trace is dropped.
            return failure(e.getMessage());
        }
    }

    /**
     * code is the string "-1", not a number, so a comparison against an integer will not match it.
     */
    private static Map<String, Object> failure(String msg) {
        Map<String, Object> res = new HashMap<>();
        res.put("code", "-1");
        res.put("msg", msg);
        return res;
    }
}
