/*
 * Counts task cards for the default grouping, choosing the rule from the group's value string. It
 * reads both the backlog and the group from the context. It writes the count into that same group
 * object and returns it, so the caller's group is modified in place.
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
public class GroupByDefaultHandler extends AbstractGroupStatisticHandler {

    @Override
    public String getType() {
        return GroupStatisticEnum.GROUP_BY_DEFAULT.getKey();
    }

    @Override
    public SemcGroupDTO execute(GroupStatisticExecuteContext executeContext) {
        List<TaskCardResp> backlogList = executeContext.getBacklogList();
        //是否逾期标签处理
        SemcGroupDTO group = executeContext.getGroup();
        // A switch on a String throws NullPointerException when the group value is null. Unknown
        // values fall through to default.
        switch (group.getGroupValue()){
            case "overdue":
                Long overdueCount = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.isOverdue()).count();
                group.setValue(overdueCount);
                return group;
            case "unreadOverdue":
                // Each unread variant adds the condition that the card's read count is zero.
                Long unreadOverdueCount = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.isOverdue() && taskCardDTO.getReadCount() == 0).count();
                group.setValue(unreadOverdueCount);
                return group;
            case "complete":
                // A card counts as complete when it is not overdue and its end time falls on
                // today's date in the JVM default zone. For example, a non-overdue card ending
                // today at 23:00 counts, but one ending tomorrow does not. A non-overdue card with
                // a null end time throws.
                Long completeCount = backlogList.parallelStream().filter(taskCardDTO -> !taskCardDTO.isOverdue() && taskCardDTO.getEndTime().toLocalDate().equals(LocalDateTime.now().toLocalDate())).count();
                group.setValue(completeCount.intValue());
                return group;
            case "unreadComplete":
                Long unreadCompleteCount = backlogList.parallelStream().filter(taskCardDTO -> !taskCardDTO.isOverdue() && taskCardDTO.getEndTime().toLocalDate().equals(LocalDateTime.now().toLocalDate()) && taskCardDTO.getReadCount() == 0).count();
                group.setValue(unreadCompleteCount.intValue());
                return group;
            case "advance":
                // Advance counts cards whose end date is after today, whatever their overdue flag.
                // A card ending today falls under complete, not advance.
                Long advanceCount = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.getEndTime().toLocalDate().isAfter(LocalDateTime.now().toLocalDate())).count();
                group.setValue(advanceCount.intValue());
                return group;
            case "unreadAdvance":
                Long unreadAdvanceCount = backlogList.parallelStream().filter(taskCardDTO -> taskCardDTO.getEndTime().toLocalDate().isAfter(LocalDateTime.now().toLocalDate()) && taskCardDTO.getReadCount() == 0).count();
                group.setValue(unreadAdvanceCount.intValue());
                return group;
            case "all":
                group.setValue(backlogList.size());
                return group;
            // Any other value returns null, which the dispatcher logs as a null result.
            default:
                return null;
        }
    }
}
