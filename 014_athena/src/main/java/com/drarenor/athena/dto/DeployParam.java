/*
 * Holds one publish request: the application data, the target environment and the service ID. It
 * also carries constant labels for the old and new publish modes.
 */
package com.drarenor.athena.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 發佈資料  <br>
 */
@Data
@Accessors(chain = true)
public class DeployParam {

    public static final String OLD_PUBLISH_MODE = "old";
    public static final String NEW_PUBLISH_MODE = "new";
    /**
     * ParamDto 发布参数
     */
    private ApplicationData applicationData;

    /**
     * 部署環境
     */
    private String env;

    /**
     * 服务ID（AID+入口语意）
     */
    private String envServiceId;

}
