/*
 * MyBatis-Plus entity for the activity table, built through Lombok setters, the builder or the
 * all-args constructor. The data column passes through MySqlJsonHandler, which stores the JSON as
 * text and parses it back on read.
 */
package com.drarenor.athena.atmc.http.domain;

import net.sf.json.JSONObject;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Activity
 */
@Data
@TableName("activity")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Activity {
    private String name;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Long id;
    private Long activityDefineId;
    private LocalDateTime actualEndTime;
    private LocalDateTime actualStartTime;
    private boolean exception;
    private int state;
    private Long bpmProcessId;
    private Long taskId;
    private ActivityState activityState;
    private Map<String, List<String>> informer;
    private Long backlogId;
    private LocalDateTime createTime;
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;

    /**
     * Returns the primitive flag boxed, so callers get a Boolean that is never null; when unset it
     * is false.
     */
    public Boolean getException() {
        return exception;
    }
}
