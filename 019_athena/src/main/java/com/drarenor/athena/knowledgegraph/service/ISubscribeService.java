package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.service.model.GoodsEntityRelation;

/**
 * Declares anonymous-access subscription calls: saving a GoodsEntityRelation, deleting by code and
 * app, and querying by tenant, type, eoc and app.
 */
public interface ISubscribeService extends DWService {
    @AllowAnonymous
    Object postRelation(GoodsEntityRelation goodsEntityRelation) throws DWException;

    /**
     * Deletion is keyed by code and app code, not by the relation object that postRelation takes.
     */
    @AllowAnonymous
    Object deleteRelation(String code,String appCode) throws DWException;
    @AllowAnonymous
    Object getSubscription(String tenantCode, String type, String eocCode,String appCode) throws DWException;
}
