/*
 * Carries one employee's work report for auditing: status, employee name and number, report date,
 * and a list of detail entries.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import lombok.Data;

import java.util.List;

@Data
public class AuditWorkReportVO {

    /**
     * 工报状态
     */
    private String report_status;

    /**
     * 员工姓名
     */
    private String employee_name;

    /**
     * 员工工号
     */
    private String employee_no;

    /**
     * 工报日期
     */
    private String report_date;

    /**
     * 工报详情
     */
    private List<WorkReportDetailVO> work_report_info;
}
