/*
 * Adds the names of the employee's department, supervisor, approver and manager to the employee
 * entity.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import com.drarenor.athena.dtdapp.pojo.entity.st.Employee;
import lombok.Data;

/**
 * Generated equals and hashCode compare only these added fields, not inherited entity fields.
 */
@Data
public class EmployeeVO extends Employee {

    /**
     * 部门名
     */
    private String org_name;

    /**
     * 部门主管名
     */
    private String org_supervisor_name;

    /**
     * 审核人名
     */
    private String approval_name;

    /**
     * 管理员名
     */
    private String manage_name;

    /**
     * 管理员邮箱
     */
    private String manage_email;

    /**
     * 管理员工号
     */
    private String manage_no;
}
