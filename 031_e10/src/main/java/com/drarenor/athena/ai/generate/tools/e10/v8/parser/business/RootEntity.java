package com.drarenor.athena.ai.generate.tools.e10.v8.parser.business;

import lombok.Data;

/**
 * 业务对象根实体：所在文件夹名（即 typeKey）及其显示名、描述
 */
@Data
public class RootEntity {
    private String folderName;
    /**
     * displayName and description stay null when the file lacks those elements.
     */
    private String displayName;
    private String description;
}
