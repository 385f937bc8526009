/*
 * Extends Project with version data for project handling: a flag for whether the project has
 * versions, and the version list. create and createProject copy bean properties between Project
 * and this DTO with Hutool. validateFields checks the project name and the version names, throwing
 * IllegalArgumentException through Hutool Assert on the first failure.
 */
package com.drarenor.athena.apimgmt.dto;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.apimgmt.model.Project;
import com.drarenor.athena.apimgmt.model.ProjectVersion;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectDto extends Project {

    private boolean hasVersions;
    private List<ProjectVersion> projectVersionList;

    public static ProjectDto create(Project pProject) {
        return BeanUtil.copyProperties(pProject, ProjectDto.class);
    }

    public Project createProject() {
        return BeanUtil.copyProperties(this, Project.class);
    }

    /**
     * A project needs a name of at most 100 characters; version names are given.
     */
    public void validateFields() {
        Assert.isTrue(StrUtil.isNotBlank(getProjectName()), "产品名称不能为空");
        // This runs after the blank check, so getProjectName is non-null here.
        Assert.isTrue(getProjectName().length() <= 100, "产品名称不能超过100个字符");
        if (projectVersionList != null) {
            projectVersionList.forEach(v -> Assert.isTrue(StrUtil.isNotBlank(v.getProjectVersionName()), "产品版本名称不能为空"));
        }
    }
}
