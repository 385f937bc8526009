package com.drarenor.athena.semc.proxywrapper.dto;

import lombok.Data;

import java.util.List;

/**
 * 用户数权限的相关信息（组织、角色、部门）
 */
@Data
public class IamUserAuthInfo {
    // 组织Sid列表
    private List<Long> orgSids;

    // 所在角色Sid列表
    private List<Long> roleSids;

    // 所在部门Sid列表
    private List<Long> deptSids;
}
