/*
 * Holds the parameters for a compile: application, branch and clone path.
 */
package com.drarenor.athena.domain.compile;

import lombok.Data;

/**
 * 编译参数
 */
@Data
public class CompileDto {
    private String application;
    private String branch;
    private String gitClonePath;
}
