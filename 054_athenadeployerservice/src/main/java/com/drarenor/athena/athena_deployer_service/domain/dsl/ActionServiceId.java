/*
 * Serializable data holder for the values that identify a service; Lombok supplies accessors,
 * equals, hashCode, toString and both constructors.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the fields in declaration order, so reordering fields changes its
 * parameter order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActionServiceId implements Serializable {
    /**
     * 服务代号
     */
    private String proxyToken;
    /**
     * 租戶代号
     */
    private String tenant_id;
    /**
     * 生产环境
     */
    private String prod;
    /**
     * 用户id
     */
    private String uid;
    /**
     * 主机对应账户
     */
    private String hostAcct;
    /**
     * 服务名
     */
    private String name;
    /**
     * 服务uri
     */
    private String serviceUri;
    /**
     * 相对服务的uri
     */
    private String relativeUrl;
}
