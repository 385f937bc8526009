/*
 * Describes one tenant application a user may view: its id, alias and name, expiry time as text,
 * an expired flag and the modules enabled under it. The expired flag starts true only through the
 * no-args constructor; the builder and all-args constructor set it from their arguments, so it may
 * be null.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 可查阅的租户application信息
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class UserApplicationDTO implements Serializable {
    private static final long serialVersionUID = -7613933053020695424L;

    private String id;

    /**
     * 租户别称
     */
    private String tenantName;

    /**
     * 租户名称
     */
    private String name;

    /**
     * application到期时间
     */
    private String expiredTime;

    /**
     * application是否已到期
     */
    private Boolean expired = true;

    /**
     * 可查阅的application下的模块信息
     */
    private List<UserApplicationModulesDTO> enabledModules;
}
