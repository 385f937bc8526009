/*
 * Posts an AddApiData body as JSON to a given URL with auth headers and logs the reply.
 * reqSyncMdcMetadataAdd keeps any failure from reaching the caller and saves one fail record per
 * version id, tagged with the URL and the user. reqSyncMdcMetadataAddCompensate resends without
 * token or routerKey, and deletes the records of the given fail data only after the send returns.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.common.util.JsonUtil;
import com.drarenor.athena.apimgmt.dao.ApiMgmtSyncMdcFailDataDao;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.drarenor.athena.apimgmt.model.SyncMdcFailData;
import com.drarenor.athena.apimgmt.service.model.AddApiData;

import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends the metadata of API versions to an MDC address; versions whose send failed are recorded for the
 * compensation task and removed once a resend succeeds.
 */
@Slf4j
@Service("apiMgmtSyncMdcService")
public class ApiMgmtSyncMdcService {

    @Autowired
    private ApiMgmtSyncMdcFailDataDao syncMdcFailDataDao;
    @Autowired
    private ApiMgmtProp prop;

    public void reqSyncMdcMetadataAdd(List<Long> pApiVerIds, AddApiData pAddApiData, String pSyncUrl, String pUserId, String pToken, String pRouterKey) {
        try {
            send(pAddApiData, pSyncUrl, pToken, pRouterKey);
        } catch (Exception e) {
            log.error("同步MDC失败: " + pSyncUrl, e);
            for (Long tApiVerId : pApiVerIds) {
                SyncMdcFailData tFailData = new SyncMdcFailData();
                tFailData.setApiVerId(tApiVerId);
                tFailData.setSyncFactory(pSyncUrl);
                tFailData.setUserId(pUserId);
                tFailData.setCreateTime(LocalDateTime.now());
                syncMdcFailDataDao.save(tFailData);
            }
        }
    }

    public void reqSyncMdcMetadataAddCompensate(List<SyncMdcFailData> pFailData, AddApiData pAddApiData, String pSyncUrl) {
        try {
            send(pAddApiData, pSyncUrl, null, null);
            // Records are removed only when send returns without throwing. A failure leaves them
            // in place for a later run.
            pFailData.forEach(v -> syncMdcFailDataDao.removeByApiVerId(v.getApiVerId()));
        } catch (Exception e) {
            log.error("补偿同步MDC失败: " + pSyncUrl, e);
        }
    }

    private void send(AddApiData pAddApiData, String pSyncUrl, String pToken, String pRouterKey) {
        HttpRequest tRequest = HttpRequest.ofPost(pSyncUrl);
        tRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
        // The configured app token is sent on every request. The user token and routerKey headers
        // are added only when non-null, so compensation requests carry neither.
        tRequest.setHeader("digi-middleware-auth-app", prop.getIamToken());
        if (pToken != null) {
            tRequest.setHeader("token", pToken);
            tRequest.setHeader("digi-middleware-auth-user", pToken);
        }
        if (pRouterKey != null) {
            tRequest.setHeader("routerKey", pRouterKey);
        }
        tRequest.setEntity(JsonUtil.serialize(pAddApiData));
        // The reply is read as a string and only logged.
        String tResponse = HttpUtil.execute(tRequest, String.class);
        log.info("同步MDC成功: {}", tResponse);
    }
}
