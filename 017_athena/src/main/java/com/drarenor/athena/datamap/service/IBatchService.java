/*
 * Declares bulk endpoints under /batch, all of them POST. Three take a BatchRequest and return
 * Project lists, Task lists or task details. Two take a CommonReq and return a CommonResp. The
 * rest cover a Mongo CRUD request and a code-to-name lookup.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.knowledgegraph.service.model.BatchRequest;
import com.drarenor.athena.datamap.povo.CommonReq;
import com.drarenor.athena.datamap.povo.CommonResp;
import com.drarenor.athena.datamap.povo.MongoCrudReq;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;

import java.util.List;
import java.util.Map;

@DWRestfulService
public interface IBatchService extends DWService {
    @DWRequestMapping(path = "/batch/projectBasic", method = DWRequestMethod.POST)
    List<Project> postProjectBasic(BatchRequest batchRequest) throws DWBusinessException;

    @DWRequestMapping(path = "/batch/taskBasic", method = DWRequestMethod.POST)
    List<Task> postTaskBasic(BatchRequest batchRequest) throws DWBusinessException;
    @AllowAnonymous
    @DWRequestMapping(path = "/batch/projects", method = DWRequestMethod.POST)
    CommonResp postProjects(CommonReq commonReq) throws DWBusinessException;
    @AllowAnonymous
    @DWRequestMapping(path = "/batch/tasks", method = DWRequestMethod.POST)
    CommonResp postTasks(CommonReq commonReq) throws DWBusinessException;
    /**
     * Like postQueryCodeAndName, it declares no checked exception, so only unchecked exceptions
     * can escape.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/batch/mongo", method = DWRequestMethod.POST)
    CommonResp postMongo(MongoCrudReq mongoCrudReq);

    /**
     * Returns a two-level map with String keys at both levels and untyped inner values, so callers
     * must cast each value.
     */
    @DWRequestMapping(path = "/batch/taskDetails", method = DWRequestMethod.POST)
    Map<String, Map<String,Object>> postTaskDetails(BatchRequest batchRequest) throws DWBusinessException;

    /**
     * Takes a code list plus separate type and lang Strings in one POST, returning the shared
     * CommonResp wrapper.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/batch/queryCodeAndName", method = DWRequestMethod.POST)
    CommonResp postQueryCodeAndName(List<String> codeList, String type, String lang);
}
