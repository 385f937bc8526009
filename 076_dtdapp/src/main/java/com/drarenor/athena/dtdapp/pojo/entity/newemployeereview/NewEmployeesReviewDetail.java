/*
 * Maps one row of the new_employees_review_detail table for MyBatis-Plus, holding a new employee's
 * people, dates and onboarding checklist flags. Lombok generates the accessors, equals, hashCode
 * and toString, and chained accessors make each setter return this so a row can be built in one
 * expression.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.sql.Date;

@Data
@TableName("new_employees_review_detail")
@Accessors(chain = true)
public class NewEmployeesReviewDetail {
    /**
     * Leave this null on insert; the database generates the key.
     */
    @TableId(type = IdType.AUTO)
    private Long new_employees_review_detail_id;
    private String serial_number;
    private String eoc_company_id;
    private String eoc_site_id;
    private String eoc_region_id;
    private String owner_emp_no;
    private String owner_emp_name;
    private String owner_dept_no;
    private String owner_dept_name;
    private String job_title;
    private String job_level;
    private String employee_status;
    private String tutor_name;
    private String tutor_no;
    private String manager_no;
    private String manager_name;
    private String employee_attribute;
    private String owner_emp_email;
    private String manager_email;
    private String tutor_email;
    private String employment_date;
    /**
     * Wrapper Booleans stay null until set, so an unset flag differs from false.
     */
    private Boolean is_arrange_tutoring;
    private Boolean is_get_training_materials;
    private Boolean is_apply_account;
    private Boolean is_join_work_group;
    private Boolean is_download_tool;
    private Boolean is_introduction_by_mentor;
    private char probationary_period_term;
    private Date confirmation_date;
    private Boolean is_check_card;
    private Long tenantsid;
    private String tenant_id;
    private String create_by;
    private Date create_date;
    private String modified_by;
    private Date modified_date;
    private String creator_name;
    private String modifier_name;
}
