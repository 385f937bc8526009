/*
 * Describes one permission policy; Lombok generates accessors with chained setters, and equality
 * ignores code, actions, resource id, auth type and conditions, so policies differing only there
 * count as equal.
 */
package com.drarenor.athena.auth.metadata.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 权限策略
 */
@Data
@Accessors(chain = true)
// 相等性只比较效果、授权角色和资源类型
@EqualsAndHashCode(of = {"effect", "accreditRole", "resourceType"})
public class AuthorityPolicy {

    // 策略编码
    private String code;
    // 效果（allow/deny）
    private String effect;
    // 权限动作集合
    private List<String> action;
    // 授权角色
    private String accreditRole;
    // 资源类型
    private String resourceType;
    // 资源标识
    private String resourceId;
    // 权限类型：dataAuth/funcAuth
    private String authType;
    // 授权策略匹配条件
    private List<ResourceCondition> conditions;

    // Creates the action list on the first call, then appends, keeping duplicates; a null argument
    // makes addAll throw NullPointerException.
    public void addActions(Collection<String> actions) {
        if (action == null) {
            action = new ArrayList<>();
        }
        action.addAll(actions);
    }
}
