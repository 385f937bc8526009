/*
 * Declares put, post, delete and query operations on guide configurations. Delete identifies its
 * target by code, tenantId, appCode and language, while the query takes a query string with
 * tenantId and appCode.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.guide.GuideConfig;

public interface IGuideService extends DWService {
    Object put(GuideConfig query) throws DWBusinessException;

    Object delete(String code,String tenantId,String appCode,String language) throws DWBusinessException;

    Object post(GuideConfig config) throws DWBusinessException;

    Object postQuery(String queryStr,String tenantId,String appCode) throws DWBusinessException;
}
