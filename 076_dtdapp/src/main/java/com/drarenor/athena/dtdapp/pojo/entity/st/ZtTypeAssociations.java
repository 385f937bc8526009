/*
 * Maps rows of zt_type_associations, linking a type_no and a zt_report_type to a report_type, with
 * Lombok accessors and chained setters.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@TableName(value = "zt_type_associations")
public class ZtTypeAssociations {

    private Integer id;

    private String type_no;

    private String zt_report_type;

    private String report_type;
}
