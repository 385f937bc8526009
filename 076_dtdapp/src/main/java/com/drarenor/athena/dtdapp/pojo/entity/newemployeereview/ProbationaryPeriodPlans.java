/*
 * Maps one row of the probationary_period_plans table to a MyBatis-Plus entity, with Lombok
 * generating accessors and setters that return the object for chaining.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.sql.Date;

@TableName("probationary_period_plans")
@Data
@Accessors(chain = true)
public class ProbationaryPeriodPlans {
    /**
     * The database's auto-increment assigns this key on insert, so new rows leave it null.
     */
    @TableId(type = IdType.AUTO)
    private Long probationary_period_plans_id;
    /**
     * Holds the id of the related one-week summary details row.
     */
    private Long summary_one_week_details_id;
    private String plan_category;
    private String project_name;
    private String project_no;
    private String achieved_plan_details;
    private String measurement_standard;
    /**
     * BigDecimal keeps the weight's decimal value exact.
     */
    private BigDecimal weight;
    private Long tenantsid;
    private String tenant_id;
    private String create_by;
    private Date create_date;
    private String modified_by;
    private Date modified_date;
    private String creator_name;
    private String modifier_name;
    private String owner_emp_email;
}
