/*
 * Declares copy, delete, edit and list operations over ActivityTemplate objects. postEdit returns
 * nothing. Template lists can be requested either with five separate filter strings or with one
 * QryTemplateListReq.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.service.model.ActivityTemplate;
import com.drarenor.athena.knowledgegraph.service.model.QryTemplateListReq;

public interface IAgileInteractionService extends DWService {

    Object postCopy(ActivityTemplate activity) throws DWBusinessException;

    Object postDelete(ActivityTemplate activity) throws DWBusinessException;

    void postEdit(ActivityTemplate activity) throws DWBusinessException;

    @SuppressWarnings("unchecked")
    Object getTemplateList(String category, String tenantId, String keyword, String appCode, String operationUnit) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    /**
     * Request-object counterpart of getTemplateList, declaring the general Exception instead of
     * three specific exceptions.
     */
    Object postTemplateList(QryTemplateListReq req) throws Exception;

}
