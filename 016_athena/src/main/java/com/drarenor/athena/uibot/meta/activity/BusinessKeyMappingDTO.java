/*
 * Describes one mapping entry that can hold further entries of its own type, so the entries form a
 * tree.
 */
package com.drarenor.athena.uibot.meta.activity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BusinessKeyMappingDTO {
    private String dataName;
    private String dataType;
    private String bkName;
    /**
     * These are the child mappings; null or empty means the entry has no children.
     */
    private List<BusinessKeyMappingDTO> field;
}
