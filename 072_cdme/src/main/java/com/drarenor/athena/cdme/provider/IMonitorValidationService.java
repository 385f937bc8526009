/*
 * Declares one check, with and without a request body, that returns whether an active project
 * exists as an ExistActiveProjectVO.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.cdme.pojo.vo.ExistActiveProjectVO;

import java.util.Map;

public interface IMonitorValidationService extends DWService {

    ExistActiveProjectVO postExistActiveProject(String serviceDomain, String path, Map<String, String> headers);

    ExistActiveProjectVO postExistActiveProject(String serviceDomain, String path, Map<String, String> headers, String requestBody);
}
