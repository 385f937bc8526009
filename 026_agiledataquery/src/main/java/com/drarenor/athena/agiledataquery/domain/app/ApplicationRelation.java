/*
 * A tenant-scoped link from an entity to an application, qualified by type and subtype.
 */
package com.drarenor.athena.agiledataquery.domain.app;

import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Transient;

@Getter
@Setter
public class ApplicationRelation extends TenantObject {
    /**
     * 关联应用标识
     */
    private String appCode;
    /**
     * 关联应用名称
     */
    private String appName;

    private String type;

    /**
     * 来源system ab dm
     */
    private String source;

    /**
     * Spring Data's Transient keeps commonApp out of the persisted mapping.
     */
    @Transient
    private Boolean commonApp;


    private String subType;

    /**
     * 业务编码：编码 + 应用标识 + 类型 + 子类型
     */
    @Override
    public String entityBizCode(){
        // Parts are joined with no separators, so any null part appears as the text null.
        return getCode() + appCode + type + subType;
    }


}
