/*
 * Holds a task's estimated completion time and its success and failure handling types. Bean
 * validation requires all three to be non-null, and Lombok generates the accessors.
 */
package com.drarenor.athena.ania.domain.template;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class TaskSet {

    private final static Logger log = LoggerFactory.getLogger(TaskSet.class);
    @NotNull(message = "预计完成时间不能为空")
    private Integer estimatedTime;
    @NotNull(message = "任务达成条件不能为空")
    private String successType;
    @NotNull(message = "任务未达成做法不能为空")
    private String faileType;

}
