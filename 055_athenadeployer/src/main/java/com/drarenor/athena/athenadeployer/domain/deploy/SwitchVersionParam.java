/*
 * Version switch request: a list of Application entries, tenant ids, a target version, an
 * application id and a common-app flag. commonApp is a Boolean, so it may be null as well as true
 * or false.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;


import java.util.List;

import com.drarenor.athena.athenadeployer.domain.Application;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SwitchVersionParam {
    private List<Application> applicationList;
    private List<String> tenantIdList;

    /**
     * 要进行版本切换的租户id列表，common多租户也填原始租户id就行
     */
    /**
     * 要切换的目标版本
     */
    private String version;
    /**
     * 对应应用的id
     */
    private String application;
    /**
     * 是否是common的应用
     */
    private Boolean commonApp;
}
