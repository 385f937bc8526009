/*
 * Maps one row of the summary_three_month_details table through MyBatis-Plus, with Lombok
 * generating getters, setters, equals, hashCode and toString. Because of chain = true, each setter
 * returns this, so values can be set in a single chained expression.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@TableName("summary_three_month_details")
public class SummaryThreeMonthDetails {

	/**
	 * The database assigns this key by auto-increment, so it can stay null before an insert.
	 */
	@TableId(type = IdType.AUTO)
	private Long summary_three_month_details_id;
	private String manage_status;
	private String trial_period_goal;
	private String monthly_summary_plan;
	/**
	 * The Boolean wrapper allows null, so an unset value stays distinct from false.
	 */
	private Boolean deviation_current_cycle;
	private String deviation_reason_current_cycle;
	private Boolean deviation_next_cycle;
	private String deviation_reason_next_cycle;
	private String help_needed;
	private Long new_employees_review_detail_id;

	private String owner_emp_no;
	private String owner_emp_email;
	private String owner_emp_name;
	private String employment_date;


	private Long tenantsid;
	private String tenant_id;
	private String create_by;
	private java.sql.Date create_date ;
	private String modified_by  ;
	private java.sql.Date modified_date;
	private String creator_name;
	private String modifier_name;
}
