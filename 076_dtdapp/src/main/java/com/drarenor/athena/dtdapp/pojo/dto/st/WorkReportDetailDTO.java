/*
 * Adds query and display fields to the work report detail entity; Lombok generates accessors, with
 * setters returning this so calls can be chained.
 */
package com.drarenor.athena.dtdapp.pojo.dto.st;

import com.drarenor.athena.dtdapp.pojo.entity.st.WorkReportDetail;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
public class WorkReportDetailDTO extends WorkReportDetail {

    private Date start_date;
    private Date last_date;
    private String task_id;
    private String report_status;
    private List<String> report_date_list;
    private String org_no;
    private String email;
    private String org_supervisor_id;
    private String belong_product_name;
    private String belong_project_name;
}
