/*
 * Counts task cards for the overdue grouping. It uses the same rules as the default handler's
 * overdue, complete and advance cases, without the unread variants, and writes the result back
 * into the context's group.
 */
package com.drarenor.athena.atmc.semc.groupstatistic.impl;

import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticEnum;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticExecuteContext;

import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class GroupByOverdueHandler extends AbstractGroupStatisticHandler {

    @Override
    public String getType() {
        return GroupStatisticEnum.GROUP_BY_OVERDUE.getKey();
    }

    @Override
    public SemcGroupDTO execute(GroupStatisticExecuteContext executeContext) {
        List<TaskCardResp> backlogList = executeContext.getBacklogList();
        //是否逾期标签处理
        SemcGroupDTO group = executeContext.getGroup();
        switch (group.getGroupValue()){
            case "overdue":
                Long overdueCount = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.isOverdue()).count();
                group.setValue(overdueCount);
                return group;
            case "complete":
                // Complete means not overdue and ending on today's date. A non-overdue card due
                // next week is excluded here and counted by advance instead.
                Long completeCount = backlogList.parallelStream().filter(taskCardDTO -> !taskCardDTO.isOverdue() && taskCardDTO.getEndTime().toLocalDate().equals(LocalDateTime.now().toLocalDate())).count();
                group.setValue(completeCount.intValue());
                return group;
            case "advance":
                // Advance ignores the overdue flag, so a card flagged overdue but ending after
                // today is counted in both overdue and advance.
                Long advanceCount = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.getEndTime().toLocalDate().isAfter(LocalDateTime.now().toLocalDate())).count();
                group.setValue(advanceCount.intValue());
                return group;
            // Any other value, such as all or the unread variants, returns null.
            default:
                return null;
        }
    }
}
