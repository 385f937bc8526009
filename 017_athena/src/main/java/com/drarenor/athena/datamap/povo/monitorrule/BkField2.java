/*
 * Describes one business-key field, where field nests child entries to form a tree.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import lombok.Data;

import java.util.List;

@Data
public class BkField2 {

    private String data_name;
    private String data_type;
    private Boolean is_array;
    private Boolean is_businesskey;
    private String bk_name;
    private List<BkField2> field;
}
