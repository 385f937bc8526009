/*
 * REST contract for querying projects that have error logs.
 */
package com.drarenor.athena.itsys.api.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.itsys.api.service.request.ErrorProjectRequest;
import com.drarenor.athena.itsys.api.service.response.ErrorProjectResonse;

import javax.validation.Valid;

import org.springframework.validation.annotation.Validated;

@DWRestfulService
@Validated
public interface IProjectLogQueryService extends DWService {

    /**
     * Exposed as POST on log/query/errorproject; the body maps to ErrorProjectRequest.
     */
    @DWRequestMapping(path = "log/query/errorproject", method = DWRequestMethod.POST)
    ErrorProjectResonse queryErrorProject(@Valid @DWRequestBody ErrorProjectRequest request) ;
}
