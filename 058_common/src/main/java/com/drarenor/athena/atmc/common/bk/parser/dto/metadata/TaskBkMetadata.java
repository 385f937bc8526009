package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

import lombok.Data;

import java.util.Map;

/**
 * TaskBkMetadata
 */
@Data
public class TaskBkMetadata {
    private Map bkFields;
    private String pathInstance;
    private String entityName;
}
