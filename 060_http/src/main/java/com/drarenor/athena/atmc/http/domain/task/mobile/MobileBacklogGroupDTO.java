/*
 * Holds one user's overdue, due-today and advanced backlog counts for a task definition; the boxed
 * Integers stay null until set.
 */
package com.drarenor.athena.atmc.http.domain.task.mobile;

import lombok.Data;

@Data
public class MobileBacklogGroupDTO {
    private String userId;

    private String userName;

    private String taskDefCode;

    private String taskDefName;

    private Integer overdueNum;

    private Integer todayNum;

    private Integer advancedNum;

}
