/*
 * Mutable parameter object that carries everything one custom publish run needs: the entities to
 * publish, the compiled data and its root folder, the application, tenant and user context, the
 * versions and the mode flags. Lombok's @Data generates getters, setters, equals, hashCode and
 * toString. Chained accessors make each setter return this, so values can be set in one
 * expression.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.system.AthenaUser;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Data
@Accessors(chain = true)
public class CustomPublishParam {

    /**
     * Values meant for publishMode; the setter does not check input, so any string can be stored.
     */
    public static final String OLD_PUBLISH_MODE = "old";
    public static final String NEW_PUBLISH_MODE = "new";

    /**
     * 需要被发布的entity數組對象
     */
    private List<PublishEntity> publishEntityList;

    /**
     * 編譯的對應實體數據
     */
    private JSONObject compileData;

    /**
     * 應用名
     */
    private String application;

    /**
     * 是否是通用場景
     */
    private Boolean commonApp;

    /**
     * 启用的租户用户
     */
    private List<TenantUser> tenantUsers;

    /**
     * ATHENA_ENV
     */
    private String env;

    /**
     * 发布的版本号
     */
    private String deployVersion;

    /**
     * 編譯的數據根目錄
     */
    private File compileDataDirector;

    /**
     * 終端传递過來的編譯版本号
     */
    private String compileVersion;

    /**
     * 當前用戶
     */
    private AthenaUser currentUser;

    /**
     * 應用token
     */
    private String appToken;

    /**
     * 不同應用的自定義擴展屬性
     */
    private JSONObject extProperties;

    /**
     * Fields without a default start as null, including the Boolean flags commonApp and
     * individualAll, so unboxing them needs a null check.
     */
    private String branch;

    /**
     * 部署模式：old-老模式；new-新模式
     */
    private String publishMode;

    /**
     * 部署应用类型
     */
    private String kmDeployAppType = "app";

    /**
     * 部署的租户id
     */
    private List<String> tenantIds = new ArrayList<>();

    /**
     * 认领任务时的sourceId
     */
    private String sourceId;

    /**
     * 发布时传的deployId
     */
    private String kmDeployId;

    /**
     * 发布sourceApplication传的code
     */
    private String sourceApplicationCode;

    /**
     * 集客bi&&自定义方案 逻辑判断参数
     */
    private Boolean individualAll;

}
