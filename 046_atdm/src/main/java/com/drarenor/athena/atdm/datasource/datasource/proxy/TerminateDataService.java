/*
 * Declares saving termination data from a DTO on behalf of a user. It also declares listing such
 * data by tenant, context id, data key, action and a collection of ids.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TerminateDataDTO;

import java.util.Collection;
import java.util.List;

/***
 * 解约呢资料Service
 */
public interface TerminateDataService {


    void saveTerminateData(AuthoredUser user, TerminateDataDTO terminateDataDTO);

    List queryTerminateDataList(String tenantId, String contextId, String dataKey, String action, Collection<String> ids);



}
