/*
 * Maps one row of activity_email_receive_staff, pairing an emailId with a staff email address and
 * staff id under a tenant; ActivityEmail carries a list of these in its receiveStaff field.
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

@TableName(autoResultMap = true, value = "activity_email_receive_staff")
@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class ActivityEmailStaff extends BaseEntity<ActivityEmailStaff> {

	@TableId
	private Long id;

	private String tenantId;

	private Long emailId;

	private String staffEmail;

	private String staffId;

}
