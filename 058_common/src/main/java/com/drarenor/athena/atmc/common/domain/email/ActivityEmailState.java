/*
 * Maps one row of activity_email_state, which records an Integer state and an uptateBy value for
 * an emailId under a tenant.
 */
package com.drarenor.athena.atmc.common.domain.email;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@TableName(autoResultMap = true, value = "activity_email_state")
@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class ActivityEmailState extends BaseEntity<ActivityEmailState> {

	/**
	 * MyBatis-Plus treats this id as the table's primary key for lookups, updates and deletes by
	 * id.
	 */
	@TableId
	private Long id;

	private String tenantId;

	private Long emailId;

	private Integer state;

	private String uptateBy;

}
