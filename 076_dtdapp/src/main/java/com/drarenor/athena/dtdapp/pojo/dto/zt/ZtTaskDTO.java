/*
 * Carries task fields; Lombok generates accessors, with setters returning this so calls chain,
 * e.g. new ZtTaskDTO().setName(n).setPri(p).
 */
package com.drarenor.athena.dtdapp.pojo.dto.zt;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

@Data
@Accessors(chain = true)
public class ZtTaskDTO {

    private String name;
    private String type;
    private String report_source;
    private Integer pri;
    private String openedBy;
    private String assignedTo;
    private Date openedDate;

}
