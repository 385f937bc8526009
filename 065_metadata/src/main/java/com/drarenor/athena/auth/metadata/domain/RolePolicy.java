/*
 * Holds a role's allowed and denied action lists; each add method creates its list on first use
 * and then appends.
 */
package com.drarenor.athena.auth.metadata.domain;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 角色权限
 */
@Data
@Accessors(chain = true)
public class RolePolicy {
    // 角色标识
    private String role;
    // 允许的操作事件
    private List<String> allowActions;
    // 拒绝的操作事件
    private List<String> denyActions;

    /**
     * Duplicates are kept; a null argument makes addAll throw NullPointerException.
     */
    public void addAllowAction(List<String> action) {
        if (allowActions == null) {
            allowActions = new ArrayList<>();
        }
        allowActions.addAll(action);
    }
    
    /**
     * Same lazy creation as addAllowAction, applied to the deny list.
     */
    public void addDenyAction(List<String> action) {
        if (denyActions == null) {
            denyActions = new ArrayList<>();
        }
        denyActions.addAll(action);
    }
}
