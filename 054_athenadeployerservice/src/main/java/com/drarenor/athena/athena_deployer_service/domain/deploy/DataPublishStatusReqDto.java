/*
 * Holds the application and deploy number for a publish status query; Lombok generates getters and
 * setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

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

}
