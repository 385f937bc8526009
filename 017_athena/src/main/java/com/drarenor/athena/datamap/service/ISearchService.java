/*
 * Declares four POST search endpoints, and each one takes a SearchRequest and declares
 * DWException. The two app searches return typed lists of Application, while the project and task
 * searches return an untyped Object.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.SearchRequest;
import com.drarenor.athena.domain.core.app.Application;

import java.util.List;

@DWRestfulService
public interface ISearchService extends DWService {
    @DWRequestMapping(path = "/search/tenantApps", method = DWRequestMethod.POST)
    List<Application> postTenantApps(SearchRequest searchRequest) throws DWException;

    @DWRequestMapping(path = "/search/userApps", method = DWRequestMethod.POST)
    List<Application> postUserApps(SearchRequest searchRequest) throws DWException;

    /**
     * This and the task search give callers a plain Object, so the signature does not fix the
     * shape of the result.
     */
    @DWRequestMapping(path = "/search/appProject", method = DWRequestMethod.POST)
    Object postAppProject(SearchRequest searchRequest) throws DWException;

    @DWRequestMapping(path = "/search/appTask", method = DWRequestMethod.POST)
    Object postAppTask(SearchRequest searchRequest) throws DWException;

}
