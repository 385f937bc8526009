/*
 * HierarchicalEntity subclass describing an app's customised front-end chunk: its path, remote
 * name, exposed module, type and related app ids. Its business code comes from appId and chunkName
 * through entityBizCode, so two configs for the same app differ only by chunk.
 */
package com.drarenor.athena.kg.domain;

import com.drarenor.athena.domain.common.HierarchicalEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 应用自定义配置(组件化客制化资料)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ApplicationCustomizedConfig extends HierarchicalEntity {

    private String appId;

    private String path;

    private String chunkName;

    private Boolean isMF;

    private String remoteName;

    private String exposedModule;

    private String type;

    private List<String> relationAppIds;

    @Override
    public String entityBizCode() {
        // Joins the two parts by plain string concatenation with no separator: appId "app1" and
        // chunkName "main" give "app1main", ("ab","c") and ("a","bc") both give "abc", and a null
        // part becomes the text "null".
        return appId + chunkName;
    }
}
