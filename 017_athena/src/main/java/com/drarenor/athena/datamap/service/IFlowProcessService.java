/*
 * Declares two POST lookups under /process that take the DataRequest type from the kmservice
 * package. Unlike most sibling endpoints, they return typed results: a FlowProcess and an
 * EventTemplate. Neither method carries @AllowAnonymous, and both declare DWException.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.kmservice.povo.DataRequest;
import com.drarenor.athena.domain.core.dtdflow.EventTemplate;
import com.drarenor.athena.domain.core.dtdflow.FlowProcess;

@DWRestfulService
public interface IFlowProcessService extends DWService {
	
	@DWRequestMapping(path="/process/processByCode",method=DWRequestMethod.POST)
	FlowProcess postProcessByCode(DataRequest request) throws DWException;

	@DWRequestMapping(path="/process/eventById",method=DWRequestMethod.POST)
	EventTemplate postEventById(DataRequest request) throws DWException;

}
