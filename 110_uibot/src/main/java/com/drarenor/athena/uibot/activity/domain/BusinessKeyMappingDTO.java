/*
 * Recursive data holder: each mapping can carry a list of nested mappings of its own type, so keys
 * form a tree.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class BusinessKeyMappingDTO {

    private String dataName;
    private String dataType;
    /**
     * 业务主键
     */
    private String bkName;
    /**
     * 自定义业务主键多个字段
     */
    private List<BusinessKeyMappingDTO> field;

}
