/*
 * Maps one row of the st_work_report_detail table through MyBatis-Plus. Lombok generates the
 * getters, setters, equals, hashCode and toString, and its chain option makes each setter return
 * this so that calls can be strung together.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

@Data
@Accessors(chain = true)
@TableName(value = "st_work_report_detail")
public class WorkReportDetail {

    /**
     * The database assigns the id by auto-increment, so it stays null until the row is inserted.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String employee_no;

    /**
     * Jackson reads and writes this date as year-month-day only, so any time of day is lost in
     * JSON.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date report_date;

    private Integer seq;

    private BigDecimal actual_hour;

    private BigDecimal unfinished_hour;

    private BigDecimal plan_hour;

    private String work_content;

    private String report_type;

    private String report_source;

    private String belong_project;

    private String belong_product;

    private String remark;

    private Boolean from_zentao;

    private String audit_opinion;

    private String status;

    private String create_by;

    private Date create_time;

    private String update_by;

    private Date update_time;

    private Long tenantsid;

    private String task_id;

    private String zentao_effort_id;

    private Boolean from_supplement;
}
