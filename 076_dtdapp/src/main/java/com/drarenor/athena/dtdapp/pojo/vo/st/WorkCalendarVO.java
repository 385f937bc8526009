/*
 * Holds one yearly date adjustment for an area, plus audit and tenant fields, with Lombok
 * generating accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class WorkCalendarVO {
    private Long id;
    private String area;
    private String year;
    private String adjust_date;
    private String adjust_type;
    private String create_by;
    private Date create_time;
    private String update_by;
    private Date update_time;
    private Long tenantsid;
    private Boolean uibot_checked;
}
