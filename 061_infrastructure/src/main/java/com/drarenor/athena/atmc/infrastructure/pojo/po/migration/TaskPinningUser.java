/*
 * Entity holding a main task id, a user id, a tenant id and an integer type, mapped to a table by
 * MyBatis-Plus, with Lombok supplying accessors, a builder, both constructors and chainable
 * setters.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.po.migration;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@TableName(autoResultMap = true)
public class TaskPinningUser extends BaseEntity<TaskPinningUser> implements Serializable {

	/**
	 * Primary key column; with no id type given, MyBatis-Plus uses its global id strategy.
	 */
	@TableId
	private Long id;

	private Long mainTaskId;

	private String pinningUserId;

	private String tenantId;

	private Integer type;
}
