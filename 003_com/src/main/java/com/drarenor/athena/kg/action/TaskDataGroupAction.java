package com.drarenor.athena.kg.action;

import lombok.Data;

@Data
public class TaskDataGroupAction extends Action {

    private String taskId;
}
