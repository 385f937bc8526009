/*
 * A MyBatis-Plus entity for one row of t_template_tenant_group: a named tenant group with an
 * enabled state, a text field for its enterprise ids, and audit user names. subTenantList is not a
 * column, so a plain query never fills it and callers must load and set it themselves. equals,
 * hashCode and toString cover all eight fields declared here, but no field inherited from
 * BaseEntity.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

@TableName("t_template_tenant_group")
public class TemplateTenantGroup extends BaseEntity<TemplateTenantGroup> implements Serializable {

    /**
     * With IdType.AUTO the id is left to the database's auto-increment column, so it is normally
     * null before insert.
     */
    @TableId(type= IdType.AUTO)
    private Long id;
    /**
     * 组名称
     */
    @TableField("name")
    private String name;
    /**
     * 状态 启用1 禁用0
     */
    @TableField("valid_status")
    private Integer validStatus;
    /**
     * 企业id集合
     */
    @TableField("sub_user_id")
    private String subUserId;
    /**
     * 租户id
     */
    @TableField("tenant_id")
    private String tenantId;
    /**
     * 创建人
     */
    @TableField("create_user_name")
    protected String createUserName;
    /**
     * 修改人
     */
    @TableField("modify_user_name")
    protected String modifyUserName;

    /**
     * exist = false keeps this field out of all SQL for the table. It is package-private and stays
     * null unless something sets it.
     */
    @TableField(exist = false)
    List<TemplateTenantGroupItem> subTenantList;

    public Long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public Integer getValidStatus() {
        return validStatus;
    }
    public String getSubUserId() {
        return subUserId;
    }
    public String getTenantId() {
        return tenantId;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    public String getModifyUserName() {
        return modifyUserName;
    }
    public List<TemplateTenantGroupItem> getSubTenantList() {
        return subTenantList;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setValidStatus(Integer validStatus) {
        this.validStatus = validStatus;
    }
    public void setSubUserId(String subUserId) {
        this.subUserId = subUserId;
    }
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
    public void setModifyUserName(String modifyUserName) {
        this.modifyUserName = modifyUserName;
    }
    public void setSubTenantList(List<TemplateTenantGroupItem> subTenantList) {
        this.subTenantList = subTenantList;
    }
    /**
     * Compares the eight fields declared here with null-safe equality, treating two nulls as
     * equal. canEqual keeps the test symmetric with subclasses. Because subTenantList is included,
     * two copies of the same row differ when only one has its list loaded. Inherited BaseEntity
     * fields are not compared, since super.equals is never called.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TemplateTenantGroup)) return false;
        final TemplateTenantGroup other = (TemplateTenantGroup) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$validStatus = this.getValidStatus();
        final Object other$validStatus = other.getValidStatus();
        if (this$validStatus == null ? other$validStatus != null : !this$validStatus.equals(other$validStatus))
            return false;
        final Object this$subUserId = this.getSubUserId();
        final Object other$subUserId = other.getSubUserId();
        if (this$subUserId == null ? other$subUserId != null : !this$subUserId.equals(other$subUserId)) return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        final Object this$createUserName = this.getCreateUserName();
        final Object other$createUserName = other.getCreateUserName();
        if (this$createUserName == null ? other$createUserName != null : !this$createUserName.equals(other$createUserName))
            return false;
        final Object this$modifyUserName = this.getModifyUserName();
        final Object other$modifyUserName = other.getModifyUserName();
        if (this$modifyUserName == null ? other$modifyUserName != null : !this$modifyUserName.equals(other$modifyUserName))
            return false;
        final Object this$subTenantList = this.getSubTenantList();
        final Object other$subTenantList = other.getSubTenantList();
        if (this$subTenantList == null ? other$subTenantList != null : !this$subTenantList.equals(other$subTenantList))
            return false;
        return true;
    }
    /**
     * A subclass that adds fields can override this to return false for plain TemplateTenantGroup
     * instances, so equality stays symmetric.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof TemplateTenantGroup;
    }
    /**
     * Uses the same fields as equals, so objects that are equal get equal hashes. Each field folds
     * in as result*59 plus its hash, or 43 for null. With id and name both null the value so far
     * is 1*59+43=102, then 102*59+43=6061. int overflow simply wraps. Changing subTenantList after
     * putting the object in a HashSet changes its hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $validStatus = this.getValidStatus();
        result = result * PRIME + ($validStatus == null ? 43 : $validStatus.hashCode());
        final Object $subUserId = this.getSubUserId();
        result = result * PRIME + ($subUserId == null ? 43 : $subUserId.hashCode());
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final Object $createUserName = this.getCreateUserName();
        result = result * PRIME + ($createUserName == null ? 43 : $createUserName.hashCode());
        final Object $modifyUserName = this.getModifyUserName();
        result = result * PRIME + ($modifyUserName == null ? 43 : $modifyUserName.hashCode());
        final Object $subTenantList = this.getSubTenantList();
        result = result * PRIME + ($subTenantList == null ? 43 : $subTenantList.hashCode());
        return result;
    }
    /**
     * Prints subTenantList through List.toString, so each item's own toString is included and a
     * large group gives a long string.
     */
    @Override
    public String toString() {
        return "TemplateTenantGroup(id=" + this.getId() + ", name=" + this.getName() + ", validStatus=" + this.getValidStatus() + ", subUserId=" + this.getSubUserId() + ", tenantId=" + this.getTenantId() + ", createUserName=" + this.getCreateUserName() + ", modifyUserName=" + this.getModifyUserName() + ", subTenantList=" + this.getSubTenantList() + ")";
    }
}
