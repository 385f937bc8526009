/*
 * Declares four POST lookups under /execution, each taking the same ExecutionReq body and
 * returning an untyped Object. The whole interface is marked @Deprecated, so javac warns wherever
 * other code refers to it.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.ExecutionReq;

@Deprecated
@DWRestfulService
public interface IExecutionService extends DWService {
	
	/**
	 * All four methods share the ExecutionReq input, so that one request shape must carry whatever
	 * fields each of the four lookups reads.
	 */
	@DWRequestMapping(path="/execution/entityById",method=DWRequestMethod.POST)
	Object postEntityById(ExecutionReq request) throws DWException;

	@DWRequestMapping(path="/execution/projectDetail",method=DWRequestMethod.POST)
	Object postProjectDetail(ExecutionReq request) throws DWException;

	@DWRequestMapping(path="/execution/taskDetail",method=DWRequestMethod.POST)
	Object postTaskDetail(ExecutionReq request) throws DWException;

	@DWRequestMapping(path="/execution/activityDetail",method=DWRequestMethod.POST)
	Object postActivityDetail(ExecutionReq request) throws DWException;

}
