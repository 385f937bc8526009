/*
 * Lombok data holder that pairs an API name and its error entries with backlog and work-item ids.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.util.List;

@Data
public class ApiErrorInlfoDTO {

    private Long ptmBacklogId; //执行阶段待办id

    private Long ptmWorkItemId; //工位卡片id

    private String apiName;

    private List<Object> errorInfos;

}
