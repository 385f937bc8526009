/*
 * Forwards two analysis requests to ADT. The fluctuation and attribution methods both go through
 * post, which builds headers, POSTs to adtUri plus a path and converts the reply's "response"
 * field into the requested type. The caller's token is read from AppAuthContextHolder inside post
 * rather than passed in, so it depends on what that context holds at call time. Every other method
 * throws UnsupportedOperationException.
 */
package com.drarenor.athena.agiledataecho.proxy.adt.impl;

import com.drarenor.athena.agiledataecho.proxy.adt.AdtService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataHooks;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataScreenDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataScreenModel;
import com.drarenor.athena.show.domain.analysis.AnalysisDimensionRes;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateRes;
import com.drarenor.athena.show.domain.board.BoardLayoutParamsDTO;
import com.drarenor.athena.show.domain.board.SnapShotInfo;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;

import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * ADT(敏捷数据入口)代理：只实现本服务调用的归因分析接口
 */
@Slf4j
@Service
public class AdtServiceImpl implements AdtService {

    private static final String ANALYSIS_FLUCTUATE = "/api/ai/agileData/v2/analysis/fluctuate";

    private static final String ANALYSIS_ATTRIBUTION = "/api/ai/agileData/v2/analysis/attribution";

    @Value("${adt.uri}")
    private String adtUri;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public AnalysisFluctuateRes getAnalysisFluctuateData(Map<String, Object> params, String local) {
        // Fluctuation analysis: params go as the JSON body, and local becomes the locale header.
        return post(ANALYSIS_FLUCTUATE, params, local, AnalysisFluctuateRes.class);
    }

    @Override
    public AnalysisDimensionRes getAnalysisDataDimension(Map<String, Object> params, String local) {
        // Attribution analysis posts to ANALYSIS_ATTRIBUTION and parses the reply into
        // AnalysisDimensionRes.
        return post(ANALYSIS_ATTRIBUTION, params, local, AnalysisDimensionRes.class);
    }

    /**
     * 调用ADT，取返回体 response 中的结果
     */
    private <T> T post(String path, Map<String, Object> params, String local, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        // With no context, or no user in it, the request goes without auth headers. getContext is
        // read twice, once for the null check and once for the user.
        AuthoredUser user = Objects.isNull(AppAuthContextHolder.getContext()) ? null : AppAuthContextHolder.getContext().getAuthoredUser();
        if (user != null) {
            headers.add("digi-middleware-auth-user", user.getToken());
            headers.add("token", user.getToken());
        }
        // locale is added on every call, whatever the auth state, using the local argument as
        // given.
        headers.add("locale", local);
        // The URL is plain concatenation with no separator handling, e.g. adtUri followed by
        // "/api/ai/agileData/v2/analysis/fluctuate".
        ResponseEntity<Map> response = restTemplate.exchange(adtUri + path, HttpMethod.POST, new HttpEntity<>(params, headers), Map.class);
        Object result = MapUtils.getObject(response.getBody(), "response");
        // Returns null when the body is null or lacks "response". Otherwise a JSON round trip maps
        // the generic map onto type, e.g. AnalysisFluctuateRes.
        return result == null ? null : JsonUtils.jsonToObject(JsonUtils.objectToString(result), type);
    }

    /**
     * This method and each one below only throws UnsupportedOperationException carrying its own
     * name, so reaching any of them fails at runtime.
     */
    @Override
    public Map<String, Object> getSnapShotInfo(AuthoredUser user, String dataUrl, String snapshotId) {
        throw new UnsupportedOperationException("getSnapShotInfo");
    }

    @Override
    public Integer getChargingUserValue(AuthoredUser user) {
        throw new UnsupportedOperationException("getChargingUserValue");
    }

    @Override
    public SnapDataDTO getAdtReportBySnapshotId(String tenantId, String snapshotId) {
        throw new UnsupportedOperationException("getAdtReportBySnapshotId");
    }

    @Override
    public SnapDataDTO getAdtSyncReportMoreScene(AgileDataScreenDTO agileDataScreenDTO, String data) {
        throw new UnsupportedOperationException("getAdtSyncReportMoreScene");
    }

    @Override
    public SnapDataDTO getAdtReportMoreScene(String tenantId, String snapshotId) {
        throw new UnsupportedOperationException("getAdtReportMoreScene");
    }

    @Override
    public AgileDataHooks getAgileDataHooks(String tenantId, String snapshotId) {
        throw new UnsupportedOperationException("getAgileDataHooks");
    }

    @Override
    public AgileDataScreenModel getAgileDataScreenModel(String tenantId, String screenId) {
        throw new UnsupportedOperationException("getAgileDataScreenModel");
    }

    @Override
    public SnapDataDTO transAgileData(String tenantId, String transUserToken, String screenId) {
        throw new UnsupportedOperationException("transAgileData");
    }

    @Override
    public SnapShotInfo getBoardData(BoardLayoutParamsDTO boardReq, String name) {
        throw new UnsupportedOperationException("getBoardData");
    }
}
