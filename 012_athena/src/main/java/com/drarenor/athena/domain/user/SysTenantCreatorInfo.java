/*
 * Records the email, sid and phone of the user who created a tenant in the sys_tenantCreatorInfo
 * collection, with creator and editor audit fields beside them.
 */
package com.drarenor.athena.domain.user;

import com.drarenor.athena.http.iam.dto.IamUserInfo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document("sys_tenantCreatorInfo")
@Getter
@Setter
public class SysTenantCreatorInfo {

    /**
     * 主键
     */
    @Id
    private String id;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 租户创建者邮箱
     */
    private String tenantCreatorEmail;

    /**
     * 租户创建者身份识别号
     */
    private String tenantCreatorSid;

    /**
     * 租户创建者手机
     */
    private String tenantCreatorPhone;

    /**
     * 创建者
     */
    private String createBy;

    /**
     *  创建时间
     */
    private Date createDate;

    /**
     *  修改人
     */
    private String editBy;

    /**
     *  修改时间
     */
    private Date editDate;

    /**
     * Sets the tenant ID and copies email, sid and telephone from the IAM user into the matching
     * creator fields. The id and all four audit fields are left null. A null iamUserInfo throws
     * NullPointerException at the first getter call.
     */
    public static SysTenantCreatorInfo create(String tenantId, IamUserInfo iamUserInfo){
        SysTenantCreatorInfo sysTenantCreatorInfo = new SysTenantCreatorInfo();
        sysTenantCreatorInfo.setTenantId(tenantId);
        sysTenantCreatorInfo.setTenantCreatorEmail(iamUserInfo.getEmail());
        sysTenantCreatorInfo.setTenantCreatorSid(iamUserInfo.getSid());
        sysTenantCreatorInfo.setTenantCreatorPhone(iamUserInfo.getTelephone());
        return sysTenantCreatorInfo;
    }

    public SysTenantCreatorInfo() {
    }
}
