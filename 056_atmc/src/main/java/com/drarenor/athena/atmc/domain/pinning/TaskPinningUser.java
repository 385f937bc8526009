/*
 * Database row for MyBatis-Plus with a Long key, a main task id, a user id string, a tenant id and
 * an integer type; Lombok adds a builder, both constructors and setters that return this for
 * chaining.
 */
package com.drarenor.athena.atmc.domain.pinning;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@TableName(autoResultMap = true)
@Accessors(chain = true)
public class TaskPinningUser extends BaseEntity<TaskPinningUser> implements Serializable {

    /**
     * Primary key column that MyBatis-Plus uses for by-id lookups and updates.
     */
    @TableId
    private Long id;

    private Long mainTaskId;

    private String pinningUserId;

    private String tenantId;

    private Integer type;
}
