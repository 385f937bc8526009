/*
 * Collects permission rows for one sysId and tenant. Each add call turns a list of
 * IamAuthInfoRecord.AuthInfo into PermissionInfo rows that copy each code and tenant id and add
 * the given type and delete flag. Rows accumulate in permissionInfos across calls.
 */
package com.drarenor.athena.athenadeployer.http.deployService.dto;

import com.drarenor.athena.athenadeployer.domain.IamAuthInfoRecord;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * IAM 批量删除权限入参
 */
@Data
@Accessors(chain = true)
public class DeletePermissionReqDto {

    private String sysId;

    private String tenantId;

    /**
     * Starts as an empty list so the add methods can append without a null check.
     */
    private List<PermissionInfo> permissionInfos = new ArrayList<>();

    /**
     * 公共应用的权限：不区分资源类型
     */
    public void addCommonPermissionInfo(List<IamAuthInfoRecord.AuthInfo> authInfos, boolean delete) {
        addPermissionInfo(authInfos, null, delete);
    }

    public void addPermissionInfo(List<IamAuthInfoRecord.AuthInfo> authInfos, String type, boolean delete) {
        // A null list adds nothing instead of failing; an AuthInfo passed twice is appended twice,
        // not merged.
        if (authInfos == null) {
            return;
        }
        for (IamAuthInfoRecord.AuthInfo authInfo : authInfos) {
            // Each row takes its tenant id from the AuthInfo, not from the outer tenantId field.
            permissionInfos.add(new PermissionInfo().setCode(authInfo.getCode()).setTenantId(authInfo.getTenantId())
                    .setType(type).setDelete(delete));
        }
    }

    @Data
    @Accessors(chain = true)
    public static class PermissionInfo {
        private String code;
        private String tenantId;
        private String type;
        private Boolean delete;
    }
}
