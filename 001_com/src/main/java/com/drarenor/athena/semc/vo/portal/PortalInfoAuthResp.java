/*
 * Returns a portal's authorization records grouped into four PortalInfoAuth lists, one per subject
 * kind: organizations, roles, departments and users.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.PortalInfoAuth;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 门户授权信息响应对象
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class PortalInfoAuthResp implements Serializable {

    /**
     * Sharing this value with PortalInfoAuthReq is harmless, since each class's serialized form is
     * versioned on its own.
     */
    private static final long serialVersionUID = 6497000399827941640L;

    /**
     *  授权组织列表
     */
    private List<PortalInfoAuth> orgDataList;

    /**
     *  授权角色列表
     */
    private List<PortalInfoAuth> roleDataList;

    /**
     *  授权部门列表
     */
    private List<PortalInfoAuth> deptDataList;

    /**
     *  授权用户列表
     */
    private List<PortalInfoAuth> userDataList;
}
