/*
 * Carries one work report entry as a Lombok data object whose snake_case field names become its
 * JSON keys under default Jackson naming.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, so no
 * accessors are written by hand.
 */
@Data
public class WorkReportDetailVO {
    private Long id;
    private String employee_name;
    private String employee_no;
    /**
     * Serialized as year-month-day text only, so any time of day is dropped in JSON output.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date report_date;
    private Integer seq;
    /**
     * Hour fields use BigDecimal, which keeps decimal fractions exact, unlike consumed, which is a
     * Float.
     */
    private BigDecimal actual_hour;
    private BigDecimal unfinished_hour;
    private BigDecimal plan_hour;
    private String work_content;
    private String report_type;
    private String report_source;
    private String belong_project_name;
    private String belong_project;
    private String belong_product_name;
    private String belong_product;
    private  String remark;
    private String audit_opinion;
    private String status;
    private String report_frequency;
    private String email;
    private Boolean from_zentao;
    private Float consumed;
    private  String task_id;
    private  String org_name;
    private  String org_no;
    private  String title;
    private String approval_no;
    private String approval_name;
    private String zentao_effort_id;
    private Boolean from_supplement;
}
