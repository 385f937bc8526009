/*
 * Holds one recipient row as a MyBatis-Plus entity on the recipient_info table, with Gson key
 * names for three of its fields. Every setter returns the same instance, so calls can be chained
 * while building an object. The equals, hashCode and toString methods all read the same seven
 * fields through the getters. As a result, two instances with identical field values compare
 * equal, hash alike and print the same text.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

@TableName("recipient_info")
public class RecipientInfo implements Serializable {

    /**
     * The serial version is fixed, so serialized instances stay readable only as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the id to the database's auto-increment, so this is null on a new object
     * until an insert fills it.
     */
    @TableId(type = IdType.AUTO)
    private Long recipient_id;

    // 收件人帐号
    private String recipient_account;

    private String recipient_name;

    private String email_address;

    /**
     * Gson reads and writes this field under the key tenantsid instead of the field name. Fields
     * without the annotation, such as recipient_account, use their own names as keys.
     */
    @SerializedName(value = "tenantsid")
    private String tenantSid;

    @SerializedName(value = "createtime")
    private Date createTime;

    @SerializedName(value = "updatetime")
    private Date updateTime;

    public Long getRecipient_id() {
        return this.recipient_id;
    }

    public String getRecipient_account() {
        return this.recipient_account;
    }

    public String getRecipient_name() {
        return this.recipient_name;
    }

    public String getEmail_address() {
        return this.email_address;
    }

    public String getTenantSid() {
        return this.tenantSid;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Returns this so setters chain, as in new
     * RecipientInfo().setRecipient_name(n).setEmail_address(e).
     */
    public RecipientInfo setRecipient_id(final Long recipient_id) {
        this.recipient_id = recipient_id;
        return this;
    }

    public RecipientInfo setRecipient_account(final String recipient_account) {
        this.recipient_account = recipient_account;
        return this;
    }

    public RecipientInfo setRecipient_name(final String recipient_name) {
        this.recipient_name = recipient_name;
        return this;
    }

    public RecipientInfo setEmail_address(final String email_address) {
        this.email_address = email_address;
        return this;
    }

    public RecipientInfo setTenantSid(final String tenantSid) {
        this.tenantSid = tenantSid;
        return this;
    }

    public RecipientInfo setCreateTime(final Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public RecipientInfo setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    /**
     * A pair of fields matches when both are null or the first one's equals accepts the second.
     * The first pair that does not match returns false. Dates compare by their millisecond value.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RecipientInfo)) return false;
        final RecipientInfo other = (RecipientInfo) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to refuse plain RecipientInfo instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$recipient_id = this.getRecipient_id();
        final Object other$recipient_id = other.getRecipient_id();
        if (this$recipient_id == null ? other$recipient_id != null : !this$recipient_id.equals(other$recipient_id))
            return false;
        final Object this$recipient_account = this.getRecipient_account();
        final Object other$recipient_account = other.getRecipient_account();
        if (this$recipient_account == null ? other$recipient_account != null : !this$recipient_account.equals(other$recipient_account))
            return false;
        final Object this$recipient_name = this.getRecipient_name();
        final Object other$recipient_name = other.getRecipient_name();
        if (this$recipient_name == null ? other$recipient_name != null : !this$recipient_name.equals(other$recipient_name))
            return false;
        final Object this$email_address = this.getEmail_address();
        final Object other$email_address = other.getEmail_address();
        if (this$email_address == null ? other$email_address != null : !this$email_address.equals(other$email_address))
            return false;
        final Object this$tenantSid = this.getTenantSid();
        final Object other$tenantSid = other.getTenantSid();
        if (this$tenantSid == null ? other$tenantSid != null : !this$tenantSid.equals(other$tenantSid)) return false;
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        final Object this$updateTime = this.getUpdateTime();
        final Object other$updateTime = other.getUpdateTime();
        if (this$updateTime == null ? other$updateTime != null : !this$updateTime.equals(other$updateTime))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RecipientInfo;
    }

    /**
     * Starts at 1, then for each field multiplies by 59 and adds the field's hash, or 43 when the
     * field is null. For an all-null instance the value goes 1, 102, 6061 after the first two
     * fields, and int overflow simply wraps. The same fields as equals are used, so equal objects
     * hash alike. Changing any field changes the hash, so an instance already held in a HashSet or
     * used as a HashMap key can no longer be found.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $recipient_id = this.getRecipient_id();
        result = result * PRIME + ($recipient_id == null ? 43 : $recipient_id.hashCode());
        final Object $recipient_account = this.getRecipient_account();
        result = result * PRIME + ($recipient_account == null ? 43 : $recipient_account.hashCode());
        final Object $recipient_name = this.getRecipient_name();
        result = result * PRIME + ($recipient_name == null ? 43 : $recipient_name.hashCode());
        final Object $email_address = this.getEmail_address();
        result = result * PRIME + ($email_address == null ? 43 : $email_address.hashCode());
        final Object $tenantSid = this.getTenantSid();
        result = result * PRIME + ($tenantSid == null ? 43 : $tenantSid.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $updateTime = this.getUpdateTime();
        result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
        return result;
    }

    /**
     * Prints every field in declaration order, including email_address, and shows null for unset
     * fields.
     */
    @Override
    public String toString() {
        return "RecipientInfo(recipient_id=" + this.getRecipient_id() + ", recipient_account=" + this.getRecipient_account() + ", recipient_name=" + this.getRecipient_name() + ", email_address=" + this.getEmail_address() + ", tenantSid=" + this.getTenantSid() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ")";
    }
}
