/*
 * Describes one business-key field by name, type and array/key flags; field holds child BkField2
 * entries, so the structure can nest as a tree.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import lombok.Data;

import java.util.List;

@Data
public class BkField2 {

    private String data_name;
    private String data_type;
    private Boolean is_array;
    private Boolean is_businesskey;
    //业务主键
    private String bk_name;
    private List<BkField2> field;
}
