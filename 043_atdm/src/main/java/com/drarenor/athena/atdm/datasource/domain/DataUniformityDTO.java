/*
 * Serializable record of one changed entity row as seen from the backlog pool: its business key
 * and content, the card it belongs to, how and when it changed, how the pool handled it, and a
 * JSON object of fields that differ between the compared data. Every value except that JSON object
 * is a plain string, with no parsing or validation here.
 */
package com.drarenor.athena.atdm.datasource.domain;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.sf.json.JSONObject;

/**
 * Lombok equality and hash cover all nine fields, including the mutable JSONObject, so editing
 * differentData after storing the instance in a hash set changes its hash.
 */
@ToString
@EqualsAndHashCode
public class DataUniformityDTO implements Serializable {

    /**
     * 实体数据业务键
     */
    private String bk;
    /**
     * 业务键内容
     */
    private String bkContent;
    /**
     * 待办池唯一id
     */
    private String cardId;
    /**
     * 待办池变更类型
     */
    private String type;
    /**
     * 变更数据所属实体
     */
    private String entityName;
    /**
     * 实体操作类型
     */
    private String optType;
    /**
     * 数据最后一次变更时间
     */
    private String lastModifyTime;
    /**
     * 待办池状态（处理类型）
     */
    private String dealType;
    /**
     * 不同pass数据字段对比
     */
    private JSONObject differentData;

    public String getBk() {
        return this.bk;
    }

    public String getBkContent() {
        return this.bkContent;
    }

    public String getCardId() {
        return this.cardId;
    }

    public String getType() {
        return this.type;
    }

    public String getEntityName() {
        return this.entityName;
    }

    public String getOptType() {
        return this.optType;
    }

    /**
     * Returns the time as the text it was set with; nothing here parses it or checks its format.
     */
    public String getLastModifyTime() {
        return this.lastModifyTime;
    }

    public String getDealType() {
        return this.dealType;
    }

    /**
     * Returns the stored JSONObject itself, so changes made through it show up in this DTO and in
     * its equality.
     */
    public JSONObject getDifferentData() {
        return this.differentData;
    }

    public void setBk(final String bk) {
        this.bk = bk;
    }

    public void setBkContent(final String bkContent) {
        this.bkContent = bkContent;
    }

    public void setCardId(final String cardId) {
        this.cardId = cardId;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setEntityName(final String entityName) {
        this.entityName = entityName;
    }

    public void setOptType(final String optType) {
        this.optType = optType;
    }

    public void setLastModifyTime(final String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setDealType(final String dealType) {
        this.dealType = dealType;
    }

    public void setDifferentData(final JSONObject differentData) {
        this.differentData = differentData;
    }
}
