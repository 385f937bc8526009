/*
 * Counts the task cards whose task id equals the group's value, for grouping by project type, and
 * stores the count in that group.
 */
package com.drarenor.athena.atmc.semc.groupstatistic.impl;

import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticEnum;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticExecuteContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class GroupByProjectTypeHandler extends AbstractGroupStatisticHandler {

    @Override
    public String getType() {
        return GroupStatisticEnum.GROUP_BY_PROJECT_TYPE.getKey();
    }

    @Override
    public SemcGroupDTO execute(GroupStatisticExecuteContext executeContext) {
        List<TaskCardResp> backlogList = executeContext.getBacklogList();
        SemcGroupDTO group = executeContext.getGroup();
        // equals is called on the card's id, so a card with a null task id throws. A null group
        // value simply matches nothing.
        Long count = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.getTmTaskId().equals(group.getGroupValue())).count();
        group.setValue(count);
        return group;
    }
}
