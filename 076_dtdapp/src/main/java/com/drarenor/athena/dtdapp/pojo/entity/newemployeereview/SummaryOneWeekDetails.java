/*
 * Maps one row of the summary_one_week_details table as a MyBatis-Plus entity, with Lombok
 * generating accessors whose setters return the object so calls can be chained.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.sql.Date;

@Data
@Accessors(chain = true)
@TableName("summary_one_week_details")
public class SummaryOneWeekDetails {

    /**
     * The database fills this key through auto-increment on insert, so it stays null when a new
     * row is built.
     */
    @TableId(type = IdType.AUTO)
    private Long summary_one_week_details_id;

    private String manage_status;

    private String trial_period_goal;

    private String monthly_summary_plan;

    private Boolean deviation_current_cycle;

    private String deviation_reason_current_cycle;

    private Boolean deviation_next_cycle;

    private String deviation_reason_next_cycle;

    private String help_needed;

    /**
     * Holds the id of the related new-employee review detail record.
     */
    private Long new_employees_review_detail_id;

    private String owner_emp_no;

    private String owner_emp_name;

    private Boolean is_familiar_with_process;

    private Boolean is_weekly_report_completed;

    private Boolean is_communicated_with_academy;

    private Boolean is_daily_progress_synced;

    /**
     * A numeric and a string tenant identifier are both kept.
     */
    private Long tenantsid;

    private String tenant_id;

    private String create_by;

    /**
     * java.sql.Date is the JDBC date-only type.
     */
    private Date create_date;

    private String modified_by;

    private Date modified_date;

    private String creator_name;

    private String modifier_name;
}
