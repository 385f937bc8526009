/*
 * Holds one row of the activity_email_management table for MyBatis-Plus, plus three extra fields
 * that carry related activities, receiving staff and a contacts string alongside the row. Lombok
 * supplies a builder, both constructors and setters that return the object so calls can be
 * chained.
 */
package com.drarenor.athena.atmc.common.domain.email;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@TableName(autoResultMap = true, value = "activity_email_management")
@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class ActivityEmail extends BaseEntity<ActivityEmail> implements Serializable {

	@TableId
	private Long emailId;

	/**
	 * Rejected as null, empty or blank only when bean validation is run on the object.
	 */
	@NotBlank
	private String tenantId;

	private String appCode;

	private String emailName;

	private String description;

	private Integer type;

	private Integer state;

	private String uptateBy;

	private String previewId;

	/**
	 * With exist = false, MyBatis-Plus leaves these three fields out of inserts, updates and
	 * column mapping, so they are set only by code.
	 */
	@TableField(exist = false)
	List<ActivityEmailRelation>activityList;

	@TableField(exist = false)
	List<ActivityEmailStaff> receiveStaff;

	@TableField(exist = false)
	String contacts;

	private String langName;
}
