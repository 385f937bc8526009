/*
 * Lombok pair of a picklist item's Id (code) and DisplayName (name), built by MetadataParser.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 字典值：字典项编码及显示名
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DicProperty {
    private String code;
    private String name;
}
