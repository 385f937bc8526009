/*
 * Declares two deprecated batch writers, for task basics and activity basics, that each take a
 * BatchRequest. It also declares one Mongo CRUD entry, marked AllowAnonymous, that takes a
 * MongoCrudReq.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.po.CommonResp;
import com.drarenor.athena.knowledgegraph.po.MongoCrudReq;
import com.drarenor.athena.knowledgegraph.service.model.BatchRequest;

public interface IBatchService extends DWService {

    @SuppressWarnings("unchecked")
    @Deprecated
    Object postTaskBasic(BatchRequest batchRequest) throws DWBusinessException;

    @SuppressWarnings("unchecked")
    @Deprecated
    Object postActivityBasic(BatchRequest batchRequest) throws DWBusinessException;

    /**
     * The only member here with a concrete return type, CommonResp, rather than Object.
     */
    @AllowAnonymous
    CommonResp postMongo(MongoCrudReq mongoCrudReq) throws DWBusinessException;

}
