/*
 * Declares four POST endpoints under /meta for query, remove, update and save. All four take a
 * MetaRequest and return a MetaResponse, and each declares DWException.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.meta.MetaRequest;
import com.drarenor.athena.datamap.povo.meta.MetaResponse;
import com.drarenor.athena.domain.common.TenantObject;

@DWRestfulService
public interface IMetaService extends DWService {

	/**
	 * All four methods share one request type and one response type, so the operation is chosen by
	 * the path alone and not by the shape of the body.
	 */
	@DWRequestMapping(path="/meta/query",method=DWRequestMethod.POST)
	<T extends TenantObject> MetaResponse postQuery(MetaRequest request) throws DWException;
	@DWRequestMapping(path="/meta/remove",method=DWRequestMethod.POST)
	<T extends TenantObject> MetaResponse postRemove(MetaRequest request) throws DWException;
	@DWRequestMapping(path="/meta/update",method=DWRequestMethod.POST)
	<T extends TenantObject> MetaResponse postUpdate(MetaRequest request) throws DWException;
	@DWRequestMapping(path="/meta/save",method=DWRequestMethod.POST)
	<T extends TenantObject> MetaResponse postSave(MetaRequest request) throws DWException;

}
