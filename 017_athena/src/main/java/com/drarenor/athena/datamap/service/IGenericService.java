/*
 * Declares the /generic endpoints: POST calls that take a GenericRequest for project, task, page
 * and decision-object metadata, cache cleaning and app relations, plus a GET for corp. Only
 * postCleanCache carries @AllowAnonymous.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.GenericRequest;

@DWRestfulService
public interface IGenericService extends DWService {
	
	@DWRequestMapping(path="/generic/projectMeta",method=DWRequestMethod.POST)
	Object postProjectMeta(GenericRequest request) throws DWException;

	@DWRequestMapping(path="/generic/taskMeta",method=DWRequestMethod.POST)
	Object postTaskMeta(GenericRequest request) throws DWException;

	@DWRequestMapping(path="/generic/taskPageMeta",method=DWRequestMethod.POST)
	Object postTaskPageMeta(GenericRequest request) throws DWException;

	@DWRequestMapping(path="/generic/decisionObjectList",method=DWRequestMethod.POST)
	Object postDecisionObjectList(GenericRequest request) throws DWException;

	@DWRequestMapping(path="/generic/projectPageMeta",method=DWRequestMethod.POST)
	Object postProjectPageMeta(GenericRequest request) throws DWException;

	@DWRequestMapping(path="/generic/cleanCache",method=DWRequestMethod.POST)
	@AllowAnonymous
	Object postCleanCache(GenericRequest request) throws DWException;

	void delMatch(String keyPattern);

	/**
	 * Declares plain Exception instead of DWException, so callers must handle any checked
	 * exception.
	 */
	@DWRequestMapping(path="/generic/appRelations",method=DWRequestMethod.POST)
	Object postAppRelations(GenericRequest request) throws Exception;

	@DWRequestMapping(path="/generic/corp",method=DWRequestMethod.GET)
	Object getCorp() throws DWException;

}
