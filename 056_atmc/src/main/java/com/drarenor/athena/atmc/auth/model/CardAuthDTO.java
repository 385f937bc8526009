/*
 * Mutable Lombok bean with getters, setters, equals, hashCode and toString, bundling card and
 * backlog ids, the responsible user and tenant, sharing details and the acting user.
 */
package com.drarenor.athena.atmc.auth.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 专案卡片/积压项目权限检查接口传输的dto类
 */
@Data
@NoArgsConstructor
public class CardAuthDTO {
    private Long projectCardId;

    private Long backlogId;
    /**
     * 负责人chargeUser字段
     */
    private String personInCharge;
    /**
     * 负责人chargeTenant字段
     */
    private String chargeTenantId;

    private String shareCode;

    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean isShare;

    private AuthoredUser authoredUser;

}
