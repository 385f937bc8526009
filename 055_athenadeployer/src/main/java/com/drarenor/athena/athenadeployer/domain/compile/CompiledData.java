/*
 * Result of compiling an application version: version, optional version-number list and letter,
 * application, description, branch and a custom-publish flag. version and application carry
 * @NotBlank.
 */
package com.drarenor.athena.athenadeployer.domain.compile;

import jakarta.validation.constraints.NotBlank;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CompiledData {
    private @NotBlank String version;
    private List<String> versionNum;
    private String versionLetter;
    private @NotBlank String application;
    private String description;
    /**
     * Primitive boolean, so it is false unless set; CompileParam.createCompiledData sets it to
     * true.
     */
    private boolean allowCustomPublish;
    private String branch;
}
