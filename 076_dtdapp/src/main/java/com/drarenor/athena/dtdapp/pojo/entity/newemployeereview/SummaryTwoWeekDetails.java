/*
 * Holds one supervisor two-week review record as a MyBatis-Plus entity mapped to table
 * summary_two_week_details, tied to a new-employee review detail through
 * new_employees_review_detail_id. Lombok @Data generates getters, setters, equals, hashCode and
 * toString, and @Accessors(chain = true) makes each setter return this, so setters can be chained.
 * The create and modify dates use java.sql.Date, while employment_date is kept as a String.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.sql.Date;

/**
 *
 * 主管两周review
 *
 *
 */
@Accessors(chain = true)
@Data
@TableName("summary_two_week_details")
public class SummaryTwoWeekDetails {

    /**
     * IdType.AUTO leaves key generation to the database's auto-increment, so this field stays null
     * before insert.
     */
    @TableId(type = IdType.AUTO)
    private Long summary_two_week_details_id;

    // 是否要转实习或正式
    private String manage_status;

    // 试用期目标
    private String trial_period_goal;

    // 月主管review “双月review”责任人为主管时該字段为是
    private String monthly_summary_plan;

    // 当前review（双周review）是否和引导人一样理解、认可
    private Boolean deviation_current_cycle;

    // 理解、认可情况说明
    private String deviation_reason_current_cycle;

    // 下周二是否与引导人同步review情况
    private Boolean deviation_next_cycle;

    // 与引导人同步review内容
    private String deviation_reason_next_cycle;

    // 是否需要需要HR引导人以外的帮助
    private String help_needed;

    // 人员入职员工评核明细Id
    private Long new_employees_review_detail_id;

    // 员工工号
    private String owner_emp_no;

    // 员工邮箱
    private String owner_emp_email;

    // 员工姓名
    private String owner_emp_name;

    // 员工入职日期
    private String employment_date;

    // 租户Id
    private Long tenantsid;

    // 租户归属
    private String tenant_id;

    // 创建人
    private String create_by;

    // 创建时间
    private Date create_date;

    // 修改人
    private String modified_by;

    // 最后修改时间
    private Date modified_date;

    // 创建人名
    private String creator_name;

    // 修改人名
    private String modifier_name;

}
