/*
 * MyBatis-Plus entity for table activity_email_relation that links a tenant's task and activity to
 * an email id, with creation and modification times.
 */
package com.drarenor.athena.atmc.common.domain.email;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * ActivityEmailRelation
 */
@Data
@TableName("activity_email_relation")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityEmailRelation {
    private LocalDateTime createDate;
    private LocalDateTime modifyDate;
    private String taskId;
    private String activityId;
    /**
     * Primitive id defaults to 0, while emailId is boxed and may be null.
     */
    private long id;
    private String tenantId;
    private Long emailId;
}
