/*
 * Merges a user's open BPM backlog cards with their PTM backlog cards and copies each one into a
 * response card. The BPM list is fetched first and the PTM list is appended to it, so BPM cards
 * come before PTM cards in the result. Only the request's clientId is read.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.request.TodoBackLogNumReq;
import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 待办计数：用户待办列表（BPM与PTM）的任务卡
 */
@Service
public class BacklogQueryCountingQryServiceImpl {

    /**
     * Supplies the BPM half of the merged list.
     */
    @Autowired
    private BpmTodoBacklogQueryService bpmTodoBacklogQueryService;

    /**
     * Supplies the PTM half of the merged list.
     */
    @Autowired
    private TodoBacklogQueryService todoBacklogQueryService;

    public List<TaskCardResp> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser authoredUser, TodoBackLogNumReq todoBackLogNumReq) {
        List<TaskCardDTO> backlogList = bpmTodoBacklogQueryService.getBacklogListByTenantIdAndUserIdAndCode(authoredUser, todoBackLogNumReq.getClientId(), true);
        // addAll writes into the list that the BPM query returned, so that list must be modifiable
        // or this call throws.
        backlogList.addAll(todoBacklogQueryService.getBacklogListByTenantIdAndUserIdAndCode(authoredUser, todoBackLogNumReq.getClientId(), true));
        return backlogList.stream().map(backlog -> {
            TaskCardResp taskCardResp = new TaskCardResp();
            // Spring's copyProperties copies only the properties whose names and types match on
            // both beans. Response fields with no match keep their default values.
            BeanUtils.copyProperties(backlog, taskCardResp);
            return taskCardResp;
        }).collect(Collectors.toList());
    }
}
