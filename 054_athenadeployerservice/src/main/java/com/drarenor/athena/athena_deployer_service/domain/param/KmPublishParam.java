package com.drarenor.athena.athena_deployer_service.domain.param;

import com.drarenor.athena.athena_deployer_service.domain.application.Application;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 知识库发布参数
 */
@Data
@Accessors(chain = true)
public class KmPublishParam {

    /**
     * 要发布的页面信息
     */
    private List<PageDesignData> pageDesignDataList;

    /**
     * 要发布的租户
     */
    private List<String> tenantIds;

    /**
     * 当前应用
     */
    private Application application;

}
