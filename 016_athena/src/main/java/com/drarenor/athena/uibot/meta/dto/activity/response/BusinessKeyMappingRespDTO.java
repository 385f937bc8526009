/*
 * Data holder for one business key mapping entry, with Lombok-generated accessors, constructors
 * and builder.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * 業務鍵屬性配置表
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BusinessKeyMappingRespDTO {
    private String dataName;
    private String dataType;
    private String bkName;
    /**
     * Holds child entries of this same type, so mappings can nest into a tree. Stays null unless
     * set.
     */
    private List<BusinessKeyMappingRespDTO> field;
}
