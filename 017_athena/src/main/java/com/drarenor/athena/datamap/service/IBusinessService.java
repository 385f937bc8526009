/*
 * Declares one POST endpoint under /business that turns an application code into a list of Project
 * objects. Failures are signalled through the checked DWBusinessException.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.domain.core.Project;

import java.util.List;

@DWRestfulService
public interface IBusinessService extends DWService {
    @DWRequestMapping(path = "/business/projectExcludeMainlineByAppCode", method = DWRequestMethod.POST)
    List<Project> postProjectExcludeMainlineByAppCode(String appCode) throws DWBusinessException;
}
