/*
 * Describes a business object and its business-key field as a tree that can nest to any depth.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class BusinessKeyMappingDTO {

    // 业务对象名称
    private String dataName;

    // 业务对象类型
    private String dataType;

    // 业务字段(业务主键)
    private String bkName;

    /**
     * Child mappings of the same type; this stays null when the builder never sets it.
     */
    private List<BusinessKeyMappingDTO> field;
}
