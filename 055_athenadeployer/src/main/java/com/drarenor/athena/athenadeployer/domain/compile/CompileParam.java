/*
 * Request for compiling an application version; createCompiledData turns it into a CompiledData
 * record. The token and module fields are not copied into that record.
 */
package com.drarenor.athena.athenadeployer.domain.compile;


import com.drarenor.athena.athenadeployer.domain.compile.CompiledData;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CompileParam {
    private String application;
    @NotBlank

    @NotBlank
    private String branch;

    /**
     * 编译版本描述，必填
     */
    @NotBlank
    private String version;

    /**
     * 版本号，非必填
     */
    private List<String> versionNum;

    /**
     * 版本单词，非必填
     */
    private String versionLetter;

    private String description;

    private String token;
    private String module;

    /**
     * Copies version, versionNum, versionLetter, application and description, and always marks the
     * result as allowing custom publish.
     */
    public CompiledData createCompiledData() {
        CompiledData compiledData = new CompiledData();
        compiledData.setVersion(version);
        compiledData.setVersionNum(versionNum);
        compiledData.setVersionLetter(versionLetter);
        compiledData.setApplication(application);
        compiledData.setDescription(description);
        compiledData.setAllowCustomPublish(true);
        // The branch is taken from CurThreadInfoUtils.getBranchKey() for the current thread, not
        // from this object's branch field, so whatever was set on branch here does not reach
        // CompiledData.
        compiledData.setBranch(CurThreadInfoUtils.getBranchKey());
        // Both the create and the edit audit info are filled at creation time, so a new record
        // starts with both set.
        UserHelper.fillCreateInfo(compiledData);
        UserHelper.fillEditInfo(compiledData);
        return compiledData;
    }
}
