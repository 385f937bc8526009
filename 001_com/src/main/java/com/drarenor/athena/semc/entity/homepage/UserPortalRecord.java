/*
 * Holds one row of user_portal_record through MyBatis-Plus, linking a portal type code to a tenant
 * identified both by a string id and by a numeric sid. Plain getters and setters expose the four
 * fields, and equals, hashCode and toString are written by hand over exactly those four fields,
 * leaving any BaseEntity state out.
 */
package com.drarenor.athena.semc.entity.homepage;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * <p>
 * 用户登录入口记录表
 * </p>
 */
@TableName("user_portal_record")
public class UserPortalRecord extends BaseEntity<UserPortalRecord> implements Serializable {

    /**
     * The database's auto-increment fills this key on insert, so a new record is built with id
     * left null.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 0-企业门户，1-生产象限，2-供应链象限，3-财务象限，4-人力象限，5-效能象限
     */
    private Integer portalType;

    /**
     * 数字化空间的企业ID
     */
    private String tenantId;

    /**
     * 管理后台使用的租户企业Sid
     */
    private long tenantSid;

    public Long getId() {
        return id;
    }

    public Integer getPortalType() {
        return portalType;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * This field is a primitive long, so an unset sid reads as 0 rather than null, and equals
     * compares it with != without a null check.
     */
    public long getTenantSid() {
        return tenantSid;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setPortalType(final Integer portalType) {
        this.portalType = portalType;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantSid(final long tenantSid) {
        this.tenantSid = tenantSid;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // Records are equal when all four fields match, with null equal only to null; super.equals
        // is never called.
        if (!(o instanceof UserPortalRecord)) return false;
        final UserPortalRecord other = (UserPortalRecord) o;
        // The other object is asked too, so a subclass that overrides canEqual can refuse equality
        // and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$portalType = this.getPortalType();
        final Object other$portalType = other.getPortalType();
        if (this$portalType == null ? other$portalType != null : !this$portalType.equals(other$portalType))
            return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        if (this.getTenantSid() != other.getTenantSid()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof UserPortalRecord;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds that field's hash, or 43 for
     * null; with every field null and sid 0 the result is 21100878.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $portalType = this.getPortalType();
        result = result * PRIME + ($portalType == null ? 43 : $portalType.hashCode());
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final long $tenantSid = this.getTenantSid();
        // The long is folded into an int by XOR of its high and low halves: sid 0x100000005 gives
        // 0x100000004, which truncates to 4.
        result = result * PRIME + (int) ($tenantSid >>> 32 ^ $tenantSid);
        return result;
    }

    public String toString() {
        return "UserPortalRecord(id=" + this.getId() + ", portalType=" + this.getPortalType() + ", tenantId=" + this.getTenantId() + ", tenantSid=" + this.getTenantSid() + ")";
    }
}
