/*
 * Holds the directory settings for parsing metadata element by element, with default paths; Lombok
 * generates accessors so callers can override them.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.config;

import lombok.Data;

/**
 * 元数据按元素解析配置。
 */
@Data
public class MetadataConfig {

    /**
     * Root directory; the two defaults below repeat it as a literal prefix, so changing it alone
     * does not move them.
     */
    private String businessObjectsRootDir = "C:\\Users\\user\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects";

    private String metadataElementDir = "C:\\Users\\user\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects\\MetadataContainerElement";

    private String functionPackageDir = "C:\\Users\\user\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects\\FunctionPackageElement";
}
