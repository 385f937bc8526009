package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.model.SyncMdcFailData;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Pushes API metadata to one MDC address (the sync factory), and resends the recorded failures of an address.
 */
@Service
public class ApiMgmtSyncMdcServiceProcessor {

    @Autowired
    private ApiMgmtSyncMdcAddService syncMdcAddService;

    /**
     * Delegates to ApiMgmtSyncMdcAddService, which builds the returned map.
     */
    public Map<String, String> runSyncMdcMetadata(List<Long> pApiVerIds, String pSyncUrl, String pUserId, String pToken, String pRouterKey) {
        return syncMdcAddService.runSyncMdcMetadataAdd(pApiVerIds, pSyncUrl, pUserId, pToken, pRouterKey);
    }

    /**
     * pSyncFactory is the address the records failed at.
     */
    public void reqSyncMdcMetadataAddCompensate(List<SyncMdcFailData> pFailData, String pSyncFactory) {
        syncMdcAddService.reqSyncMdcMetadataAddCompensate(pFailData, pSyncFactory);
    }
}
