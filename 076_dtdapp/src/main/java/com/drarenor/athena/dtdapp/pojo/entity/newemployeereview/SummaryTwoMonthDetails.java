/*
 * Maps one row of the summary_two_month_details table for MyBatis-Plus. Lombok's @Data generates
 * the accessors, equals, hashCode and toString, and @Accessors(chain = true) makes each setter
 * return this so calls can be chained.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.sql.Date;

@Data
@TableName("summary_two_month_details")
@Accessors(chain = true)
public class SummaryTwoMonthDetails {

    /**
     * The database assigns this key by auto-increment, so it stays null until the row is inserted.
     */
    @TableId(type = IdType.AUTO)
    private Long summary_two_month_details_id;

    // 管理状态
    private String manage_status;

    // 试用期目标达成说明
    private String trial_period_goal;

    // 下个月总结与计划
    private String monthly_summary_plan;

    // 此周期为否偏离
    private Boolean deviation_current_cycle;

    // 此周期偏离原因
    private String deviation_reason_current_cycle;

    // 下周期为否偏离
    private Boolean deviation_next_cycle;

    // 下周期偏离原因
    private String deviation_reason_next_cycle;

    // 需要帮助
    private String help_needed;

    // 复盘编码
    private Long new_employees_review_detail_id;
    // 评核人工号
    private String owner_emp_no;
    // 评核人邮箱
    private String owner_emp_email;
    // 评核人名称
    private String owner_emp_name;

    /**
     * Kept as a String, so no date format is checked here.
     */
    private String employment_date;
    private Long tenantsid;
    private String tenant_id;
    private String create_by;
    /**
     * java.sql.Date maps to an SQL DATE and holds no time of day.
     */
    private Date create_date;
    private String modified_by;
    private Date modified_date;

    private String creator_name;
    private String modifier_name;
}
