/*
 * Holds an application and a deploy number. The create factory copies both straight from a
 * DeployTask, so a task with null values gives a request with nulls.
 */
package com.drarenor.athena.athenadeployer.http.deployService.dto;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;

import lombok.Getter;
import lombok.Setter;

/**
 * 发布资料状态查询参数
 */
@Getter
@Setter
public class DataPublishStatusReqDto {

    private String application;

    private String deployNo;

    /**
     * deployTask must not be null; a null argument throws NullPointerException on the first getter
     * call.
     */
    public static DataPublishStatusReqDto create(DeployTask deployTask) {
        DataPublishStatusReqDto dto = new DataPublishStatusReqDto();
        dto.setApplication(deployTask.getApplication());
        dto.setDeployNo(deployTask.getDeployNo());
        return dto;
    }
}
