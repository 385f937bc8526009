/*
 * Declares read, save and delete operations on a tenant indicator forest, each able to throw
 * DWBusinessException. Only the plural getIndicatorForests is marked AllowAnonymous, and only the
 * save takes an argument, a TenantIndicatorForest body.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.targets.TenantIndicatorForest;

public interface ITenantTargetService extends DWService {

	Object deleteIndicatorForest() throws DWBusinessException;

	Object getIndicatorForest() throws DWBusinessException;

	@AllowAnonymous
	Object getIndicatorForests() throws DWBusinessException;

	Object postIndicatorForest(TenantIndicatorForest body) throws DWBusinessException;
}
