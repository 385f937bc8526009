/*
 * Returns the result of a mobile permission query, with MobilePortalInfoAuth records grouped into
 * organization, role, department and personal lists. Lombok generates the accessors, constructors
 * and builder.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuth;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 移动权限查询返回
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MobilePortalInfoAuthResp implements Serializable {

    /**
     * Fixed version id for Java serialization.
     */
    private static final long serialVersionUID = 6497000399827941640L;
    /**
     * 组织数据集
     */
    private List<MobilePortalInfoAuth> orgDataList;

    /**
     * 角色数据集
     */
    private List<MobilePortalInfoAuth> roleDataList;

    /**
     * 部门数据集
     */
    private List<MobilePortalInfoAuth> deptDataList;

    /**
     * 个人数据集
     */
    private List<MobilePortalInfoAuth> userDataList;


}
