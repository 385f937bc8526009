package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 里程碑添加环节的一些信息
 */
@Data
@Accessors(chain = true)
public class PolicyBatchAddParam {
    /**
    * 应用
    */
    private List<ApplicationData> applicationDataList;
    /**
     * 需要授权的租户数据
     */
    private List<TenantUser> tenantUsers;
    /**
     * 添加环节列表
     */
    private List<JSONObject> activityList;
    /**
     * 模块名称
     */
    private String moduleId;
}
