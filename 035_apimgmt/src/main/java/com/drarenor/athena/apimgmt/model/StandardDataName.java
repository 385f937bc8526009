/*
 * Maps one row of the standard_data_name table through MyBatis-Plus and also serves as the row
 * model for easypoi Excel import and export. Each data name carries approval and creation audit
 * data, a last-update time and a dirty flag. It also has description, type, tag, unit-or-default
 * and remark text in three locales: zh_tw, zh_cn and en_us. Only the nine fields annotated with
 * @Excel become spreadsheet columns. The other fields are stored in the database but are neither
 * written to a sheet nor filled from one.
 */
package com.drarenor.athena.apimgmt.model;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

@TableName("standard_data_name")
public class StandardDataName implements Serializable {

    /**
     * A fixed serial version is needed because the class is Serializable. Changing it makes
     * instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    @TableId
    @Excel(name = "名稱", width = 25)
    private String dataName;

    /**
     * 审批账号
     */
    @TableField("approved_acct")
    private String approvedAcct;

    /**
     * 审批状态
     */
    @TableField("approved_status")
    private Long approvedStatus;

    /**
     * 审批时间
     */
    @TableField("approved_time")
    private LocalDateTime approvedTime;

    /**
     * 创建账号
     */
    @TableField("build_acct")
    private String buildAcct;

    /**
     * 创建时间
     */
    @TableField("build_time")
    private LocalDateTime buildTime;

    @TableField("description_zh_tw")
    @Excel(name = "說明(繁中)", width = 25)
    private String descriptionZhTw;

    @Excel(name = "分類(繁中)", width = 25)
    @TableField("type_zh_tw")
    private String typeZhTw;

    @TableField("description_zh_cn")
    @Excel(name = "说明(简中)", width = 25)
    private String descriptionZhCn;

    @TableField("type_zh_cn")
    @Excel(name = "分类(简中)", width = 25)
    private String typeZhCn;

    @TableField("description_en_us")
    @Excel(name = "說明(英文)", width = 25)
    private String descriptionEnUs;

    @TableField("type_en_us")
    @Excel(name = "分類(英文)", width = 25)
    private String typeEnUs;

    @TableField("last_update_time")
    private LocalDateTime lastUpdateTime;

    @TableField("tag_zh_cn")
    private String tagZhCn;

    @TableField("tag_zh_tw")
    private String tagZhTw;

    @TableField("tag_en_us")
    private String tagEnUs;

    @TableField("unit_or_default_en_us")
    private String unitOrDefaultEnUs;

    @TableField("unit_or_default_zh_cn")
    private String unitOrDefaultZhCn;

    /**
     * Only the zh_tw unit-or-default text is an Excel column, exported under the header 類別. The
     * zh_cn and en_us variants are database-only.
     */
    @Excel(name = "類別", width = 25)
    @TableField("unit_or_default_zh_tw")
    private String unitOrDefaultZhTw;

    @TableField("remark_en_us")
    private String remarkEnUs;

    @TableField("remark_zh_cn")
    private String remarkZhCn;

    /**
     * Likewise, only the zh_tw remark appears in the sheet, under the header 備註.
     */
    @Excel(name = "備註", width = 25)
    @TableField("remark_zh_tw")
    private String remarkZhTw;

    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Unboxing a null value
     * into a primitive throws NullPointerException, so code that tests it must handle null.
     */
    @TableField("dirty")
    private Boolean dirty;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getApprovedAcct() {
        return approvedAcct;
    }

    public void setApprovedAcct(String approvedAcct) {
        this.approvedAcct = approvedAcct;
    }

    public Long getApprovedStatus() {
        return approvedStatus;
    }

    public void setApprovedStatus(Long approvedStatus) {
        this.approvedStatus = approvedStatus;
    }

    public LocalDateTime getApprovedTime() {
        return approvedTime;
    }

    public void setApprovedTime(LocalDateTime approvedTime) {
        this.approvedTime = approvedTime;
    }

    public String getBuildAcct() {
        return buildAcct;
    }

    public void setBuildAcct(String buildAcct) {
        this.buildAcct = buildAcct;
    }

    public LocalDateTime getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(LocalDateTime buildTime) {
        this.buildTime = buildTime;
    }

    public String getDescriptionEnUs() {
        return descriptionEnUs;
    }

    public void setDescriptionEnUs(String descriptionEnUs) {
        this.descriptionEnUs = descriptionEnUs;
    }

    public String getDescriptionZhCn() {
        return descriptionZhCn;
    }

    public void setDescriptionZhCn(String descriptionZhCn) {
        this.descriptionZhCn = descriptionZhCn;
    }

    public String getDescriptionZhTw() {
        return descriptionZhTw;
    }

    public void setDescriptionZhTw(String descriptionZhTw) {
        this.descriptionZhTw = descriptionZhTw;
    }

    public LocalDateTime getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(LocalDateTime lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTagEnUs() {
        return tagEnUs;
    }

    public void setTagEnUs(String tagEnUs) {
        this.tagEnUs = tagEnUs;
    }

    public String getTagZhCn() {
        return tagZhCn;
    }

    public void setTagZhCn(String tagZhCn) {
        this.tagZhCn = tagZhCn;
    }

    public String getTagZhTw() {
        return tagZhTw;
    }

    public void setTagZhTw(String tagZhTw) {
        this.tagZhTw = tagZhTw;
    }

    public String getRemarkEnUs() {
        return remarkEnUs;
    }

    public void setRemarkEnUs(String remarkEnUs) {
        this.remarkEnUs = remarkEnUs;
    }

    public String getRemarkZhCn() {
        return remarkZhCn;
    }

    public void setRemarkZhCn(String remarkZhCn) {
        this.remarkZhCn = remarkZhCn;
    }

    public String getRemarkZhTw() {
        return remarkZhTw;
    }

    public void setRemarkZhTw(String remarkZhTw) {
        this.remarkZhTw = remarkZhTw;
    }

    public String getUnitOrDefaultEnUs() {
        return unitOrDefaultEnUs;
    }

    public void setUnitOrDefaultEnUs(String unitOrDefaultEnUs) {
        this.unitOrDefaultEnUs = unitOrDefaultEnUs;
    }

    public String getUnitOrDefaultZhCn() {
        return unitOrDefaultZhCn;
    }

    public void setUnitOrDefaultZhCn(String unitOrDefaultZhCn) {
        this.unitOrDefaultZhCn = unitOrDefaultZhCn;
    }

    public String getUnitOrDefaultZhTw() {
        return unitOrDefaultZhTw;
    }

    public void setUnitOrDefaultZhTw(String unitOrDefaultZhTw) {
        this.unitOrDefaultZhTw = unitOrDefaultZhTw;
    }

    public String getTypeZhTw() {
        return typeZhTw;
    }

    public void setTypeZhTw(String typeZhTw) {
        this.typeZhTw = typeZhTw;
    }

    public String getTypeZhCn() {
        return typeZhCn;
    }

    public void setTypeZhCn(String typeZhCn) {
        this.typeZhCn = typeZhCn;
    }

    public String getTypeEnUs() {
        return typeEnUs;
    }

    public void setTypeEnUs(String typeEnUs) {
        this.typeEnUs = typeEnUs;
    }

    /**
     * Returns the stored value as is, including null.
     */
    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }
}
