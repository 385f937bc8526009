/*
 * Declares create, update, delete and query of an app's tenant version record. put and post both
 * take an AppTenantVersion, delete takes an id, and postQueryVersion returns an AppTenantVersion
 * for an app code.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.application.AppTenantVersion;

public interface IAppTenantVersionService extends DWService {

    Object put(AppTenantVersion param) throws DWBusinessException;

    Object post(AppTenantVersion param) throws DWBusinessException;

    Object delete(String id) throws DWBusinessException;

    AppTenantVersion postQueryVersion(String appCode) throws DWBusinessException;
}
