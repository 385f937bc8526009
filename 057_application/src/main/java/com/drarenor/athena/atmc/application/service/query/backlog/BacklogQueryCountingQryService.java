/*
 * Query contract that takes the authenticated user and a request holding client type and id, and
 * returns a list of task card summaries.
 */
package com.drarenor.athena.atmc.application.service.query.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.request.TodoBackLogNumReq;
import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;

import java.util.List;

/**
 * BacklogQueryCountingQryService
 */
public interface BacklogQueryCountingQryService {
    List<TaskCardResp> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser authoredUser, TodoBackLogNumReq todoBackLogNumReq);
}
