/*
 * Data holder for an assistant: code, name, description, integer type and subtype, category and
 * knowledge base type.
 */
package com.drarenor.athena.ania.api.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AssistantApiDto {

    private String assistantCode;

    private String name;

    private String description;

    private Integer assistantType;

    private Integer assistantSubType;

    private String category;

    private String knowledgeBaseType;
}
