/*
 * Inputs for one statistic run: the task cards to count and the group whose value a handler fills
 * in.
 */
package com.drarenor.athena.atmc.semc.groupstatistic;

import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;

import lombok.Data;

import java.util.List;

@Data
public class GroupStatisticExecuteContext {
    private List<TaskCardResp> backlogList;

    private SemcGroupDTO group;
}
