/*
 * Describes one area's work calendar changes for a year: a set of dates that all share a single
 * adjustment type, plus audit and tenant fields.
 */
package com.drarenor.athena.dtdapp.pojo.dto.st;

import lombok.Data;

import java.util.Date;

/**
 * Lombok's generated equals and hashCode compare the adjust_date array by its contents.
 */
@Data
public class WorkCalendarDTO {

    /**
     * 所属地区
     */
    private String area;

    /**
     * 工作日历年份
     */
    private String year;

    /**
     * 调整日期 - 列表
     */
    private String[] adjust_date;

    /**
     * 调整日期类型
     */
    private String adjust_type;

    /**
     * 创建人
     */
    private String create_by;

    /**
     * 创建时间
     */
    private Date create_time;

    /**
     * 更新人
     */
    private String update_by;

    /**
     * 更新时间
     */
    private Date update_time;

    /**
     * 租户标识
     */
    private Long tenantsid;

}
