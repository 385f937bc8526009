package com.drarenor.athena.dtdapp.pojo.vo.st;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 上报工时数据表 VO 对象
 *
 */
@Data
@Accessors(chain = true)
public class WorkReportVO {
    /** 标题 */
    private String taskName;

    /** 某一天 */
    private Date report_date;

    /** 工时类型 */
    private String report_type;

    /** 工时来源 */
    private String report_source;

    /** 当日总报工 */
    private double consumed;

    /** 工作内容 */
    private String work_content;

    /** 预估数量 */
    private Float estimate;

    /** 备注 */
    private String remark;

    /** 创建人 */
    private String create_by;

    /** 创建时间 */
    private Date create_time;

    /** 更新人 */
    private String update_by;

    /** 更新时间 */
    private Date update_time;

    /** 租户 id */
    private Long tenantsid;
}
