/*
 * Describes one data field, with field holding child descriptors of the same type, so descriptors
 * nest as a tree.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;

import lombok.Data;

@Data
public class BusinessKeyObjectDTO {
    private String dataName;
    private String dataType;
    /**
     * For boolean fields named with an is prefix, Lombok drops the prefix, giving isArray() and
     * setArray(), and isBusinesskey() and setBusinesskey().
     */
    private boolean isArray;
    private boolean isBusinesskey;
    private String bkName;
    private List<BusinessKeyObjectDTO> field;
}
