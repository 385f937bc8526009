/*
 * Holds one probationary-period goal of a new-employee review detail, with its weight and audit
 * fields; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.dtdapp.pojo.vo.newemployeereview;

import java.math.BigDecimal;
import java.sql.Date;

import lombok.Data;

/**
 * 試用期目標Entity類
 */
@Data
public class ProbationaryPeriodGoalsVO {

    //新人考核表-試用期目標ID
    private Long probationary_period_goals_id;
    //新進人員考核明細ID
    private Long new_employees_review_detail_id;
    //目標ID(3,4,5...)
    private Integer goal_id;
    //目標類別
    private String goal_category;
    //目標-專案或單據類別
    private String goal_project_name;
    //目標-專案或單據編號
    private String goal_project_no;
    //目標-成果詳述
    private String goal_achieved_details;
    //目標-衡量標準
    private String goal_measurement_standard;
    //目標-權重
    private BigDecimal goal_weight;

    /**
     * Two tenant keys are kept side by side: a numeric one and a string one.
     */
    private Long tenantsid;
    private String tenant_id;
    private String create_by;
    /**
     * The audit dates use java.sql.Date, which maps to an SQL DATE value.
     */
    private Date create_date;
    private String modified_by;
    private Date modified_date;
    /** 辅助字段：业主邮箱、创建者名字、修改者名字 */
    private String creator_name;
    private String modifier_name;
    private String owner_emp_email;

}
