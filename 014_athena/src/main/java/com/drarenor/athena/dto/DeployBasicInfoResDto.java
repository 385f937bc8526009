/*
 * Flattens a DeployLog into a summary for responses: the deploy number, the time, the user, and
 * the description and version from the compiled data.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.CompiledData;
import com.drarenor.athena.domain.DeployLog;

import java.util.Date;

import lombok.Data;

@Data
public class DeployBasicInfoResDto {
    private String deployNo;
    private Date deployTime;
    private String description;
    private String version;
    private UserInfoDto user;

    public static DeployBasicInfoResDto create(DeployLog deployLog) {
        DeployBasicInfoResDto deployBasicInfoResDto = new DeployBasicInfoResDto();
        deployBasicInfoResDto.setDeployNo(deployLog.getDeployNo());
        // The deploy time is the log's creation date.
        deployBasicInfoResDto.setDeployTime(deployLog.getCreateDate());
        deployBasicInfoResDto.setUser(deployLog.getUser());
        CompiledData compileData = deployLog.getCompileData();
        // With no compile data, description and version stay null, while the number, time and user
        // are still set.
        if (compileData != null) {
            deployBasicInfoResDto.setDescription(compileData.getDescription());
            deployBasicInfoResDto.setVersion(compileData.getVersion());
        }
        return deployBasicInfoResDto;
    }
}
