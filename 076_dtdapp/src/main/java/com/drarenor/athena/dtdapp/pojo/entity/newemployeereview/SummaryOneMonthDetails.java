/*
 * Holds one row of the summary_one_month_details table: a reviewed employee's one-month summary,
 * next-month plan, deviations from expectation and requested help, linked to a new-employee review
 * through new_employees_review_detail_id. Lombok generates accessors, equals, hashCode and
 * toString, and its setters return the object so several fields can be set in one chained
 * expression.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.sql.Date;

/**
 * @Description：执行一个月总结实体/数据库表
 * @fileName：SummaryOneMonthDetails.java
 */
@Data
@Accessors(chain = true)
@TableName(value = "summary_one_month_details")
public class SummaryOneMonthDetails {
    /**
     * MyBatis-Plus lets the database's auto-increment column generate this key on insert and
     * writes the generated value back into this field.
     */
    @TableId(type = IdType.AUTO)
    private Long summary_one_month_details_id;

    /**
     * 管理形态
     */
    private String manage_status;

    /**
     * 试用期工作目标
     */
    private String trial_period_goal;

    /**
     * 月度总结和下月计划
     */
    private String monthly_summary_plan;

    /**
     * 本周期是否有与预期存在偏差
     */
    private Boolean deviation_current_cycle;

    /**
     * 本周期内与预期不符的原因
     */
    private String deviation_reason_current_cycle;
    
    /**
     * 下周期是否有与预期存在偏差
     */
    private Boolean deviation_next_cycle;
    
    /**
     * 下周期与预期不符的原因
     */
    private String deviation_reason_next_cycle;
    
    /**
     * 需要帮助
     */
    private String help_needed;
    
    /**
     * 关联新人复盘Key
     */
    private Long new_employees_review_detail_id;
    
	/**
	 * 被复盘者工号
	 */
	private String owner_emp_no;
	
	/**
	 * 被复盘者邮箱
	 */
	private String owner_emp_email;
	
	/**
	 * 被复盘者名字
	 */
	private String owner_emp_name;
	
	/**
	 * 入职日期
	 */
	private String employment_date;
	
	/**
	 * Tenant identity is kept twice, as the numeric tenantsid and the string tenant_id, and
	 * nothing in this class keeps the two consistent.
	 */
	private Long tenantsid;
	private String tenant_id;
	private String create_by;
	/**
	 * java.sql.Date binds as an SQL DATE, so creation and modification dates are stored as
	 * calendar days without a time of day.
	 */
	private java.sql.Date create_date;
	private String modified_by;
	private java.sql.Date modified_date;
	
	/**
	 * 创建人名字
	 */
	private String creator_name;
	
	/**
	 * 最后修改人名字
	 */
	private String modifier_name;
}
