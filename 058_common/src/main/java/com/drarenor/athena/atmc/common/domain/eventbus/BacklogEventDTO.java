/*
 * Bundles a backlog record with its task, workitem, activity definition and task card into one
 * serializable event, built through Lombok's builder or constructors.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BacklogEventDTO implements Serializable {

    private Backlog backlog;

    private Task task;

    private BpmActivityWorkitem workItem;

    private ActivityDefine activityDefine;

    private TaskCardDTO taskCardDTO;

}
