package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

import lombok.Data;

import java.util.Map;

/**
 * MetadataUnit
 */
@Data
public class MetadataUnit {
    private String shortestPath;
    private String root;
    private String existLongest;
    private String pathInstance;
    private String bkFields;
    private String allJsonPath;
}
