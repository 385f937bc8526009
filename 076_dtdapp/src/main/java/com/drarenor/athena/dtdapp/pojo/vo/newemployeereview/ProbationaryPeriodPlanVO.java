/*
 * Carries one probationary-period plan row as a mutable bean. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString from every field, so the accessor names keep the
 * snake_case underscores.
 */
package com.drarenor.athena.dtdapp.pojo.vo.newemployeereview;

import java.math.BigDecimal;
import java.sql.Date;
import lombok.Data;

@Data
public class ProbationaryPeriodPlanVO {
    private Long probationary_period_plans_id;
    private Long summary_one_week_details_id;
    private String plan_category;
    private String plan_project_name;
    private String plan_project_no;
    private String plan_achieved_plan_details;
    private String plan_measurement_standard;
    /**
     * BigDecimal keeps the plan weight as an exact decimal, unlike double.
     */
    private BigDecimal plan_weight;
    private Long tenantsid;
    private String tenant_id;
    private String create_by;
    private java.sql.Date create_date;
    private String modified_by;
    private java.sql.Date modified_date;
    private String creator_name;
    private String modifier_name;
    private String owner_emp_email;

}
