/*
 * Holds an application's customized configuration on a TenantObject and supplies its business code
 * by joining appId and chunkName.
 */
package com.drarenor.athena.agiledataquery.po;

import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import lombok.Data;

import java.util.List;

/**
 * 应用自定义配置
 */
@Data
public class ApplicationCustomizedConfig extends TenantObject {

    /**
     * 应用ID
     */
    private String appId;
    /**
     * 路径
     */
    private String path;
    /**
     * 块名
     */
    private String chunkName;
    /**
     * 是否微前端
     */
    private Boolean isMF;
    /**
     * 远程存储名
     */
    private String remoteName;
    /**
     * 暴露模块
     */
    private String exposedModule;
    /**
     * 类型
     */
    private String type;
    /**
     * 关联应用ID
     */
    private List<String> relationAppIds;


    /**
     * The business code is plain concatenation: appId "a1" and chunkName "main" give "a1main".
     */
    @Override
    public String entityBizCode() {
        // A null field becomes the text "null" through string concatenation rather than throwing.
        return appId + chunkName;
    }
}
