/*
 * Chainable Lombok holder for one authority record; setters return this, so a record can be filled
 * in a single expression.
 */
package com.drarenor.athena.auth.metadata.domain;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 授权记录：主体（用户）在资源上被授予的角色及关联的策略
 */
@Data
@Accessors(chain = true)
public class Authority {
    private String code;
    private String accreditRole;
    private String relatePolicy;
    private String subjectCode;
    private String subjectType;
    private String resourceId;
}
