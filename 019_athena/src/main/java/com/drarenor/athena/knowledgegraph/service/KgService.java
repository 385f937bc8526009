/*
 * Reads an action's API metadata through ActionMetadataManager, keyed by action id, tenant id and
 * version. It returns either the request parameters or the response data of that metadata.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kmservice.action.metadata.ActionMetadataManager;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Request parameters and response data of an action, from its API metadata.
 */
@Service
public class KgService {

    @Autowired
    ActionMetadataManager actionMetadataManager;

    public List<ApiDataFieldMetadataDTO> getActionParameters(String actionId, String tenantId, String version) {
        EspActionMetadataDTO metadata = actionMetadataManager.getActionMetadata(actionId, tenantId, version);
        // Any missing level yields an empty list, so callers can iterate without a null check.
        if (metadata == null || metadata.getRequest() == null || metadata.getRequest().getParameters() == null) {
            return Collections.emptyList();
        }
        return metadata.getRequest().getParameters();
    }

    public ApiDataFieldMetadataDTO getActionResponse(String actionId, String tenantId, String version) {
        EspActionMetadataDTO metadata = actionMetadataManager.getActionMetadata(actionId, tenantId, version);
        // Here missing metadata or a missing response gives null rather than an empty value, and
        // the response data itself may also be null.
        if (metadata == null || metadata.getResponse() == null) {
            return null;
        }
        return metadata.getResponse().getData();
    }
}
