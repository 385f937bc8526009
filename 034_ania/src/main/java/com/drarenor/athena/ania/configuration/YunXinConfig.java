/*
 * Holds the settings bound from properties under the yunxin prefix: an app key and secret, a
 * customer account id, two service addresses, an environment name, four queue names and a per-send
 * message limit. Spring creates it as a configuration bean and fills each field through its
 * setter, after which other beans read the values through the getters. Equality, hash code and
 * text form are all computed from the same eleven fields in declaration order, so two instances
 * bound from identical properties compare equal and hash alike.
 */
package com.drarenor.athena.ania.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 云信推送配置
 */
@Configuration
@ConfigurationProperties(prefix = "yunxin")
public class YunXinConfig {
    /**
     * 网易云通信的appKey
     */
    private String appKey;

    /**
     * 网易云通信的密钥
     */
    private String appSecret;

    /**
     * 网易云通信的管理员账号
     */
    private String customerAccId;

    /**
     * 网易云通信的消息记录查询地址
     */
    private String recordQuery;

    /**
     * 网易云通信的群消息地址
     */
    private String msgUrl;

    /**
     * 环境
     */
    private String env;

    /**
     * 实时消息队列
     */
    private String msgQueueName;
    /**
     * 实时消息队列前缀
     */
    private String msgQueuePreName;

    /**
     * 授权消息队列
     */
    private String atzMsgQueueName;

    /**
     * 知识消息队列
     */
    private String knowledgeQueueName;

    /**
     * 每次发送消息数量
     */
    private Integer sendLimit;

    /**
     * No field has a default, so a yunxin entry that is absent from configuration leaves its
     * getter returning null.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getCustomerAccId() {
        return customerAccId;
    }

    public String getRecordQuery() {
        return recordQuery;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public String getEnv() {
        return env;
    }

    public String getMsgQueueName() {
        return msgQueueName;
    }

    public String getMsgQueuePreName() {
        return msgQueuePreName;
    }

    public String getAtzMsgQueueName() {
        return atzMsgQueueName;
    }

    public String getKnowledgeQueueName() {
        return knowledgeQueueName;
    }

    /**
     * The limit is a boxed Integer, so an absent property yields null rather than zero, and
     * unboxing it into an int would throw NullPointerException.
     */
    public Integer getSendLimit() {
        return sendLimit;
    }

    /**
     * Spring's property binding calls these setters and matches relaxed names such as
     * yunxin.app-key or yunxin.appKey to the field, so renaming a setter stops that property from
     * being bound.
     */
    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(final String appSecret) {
        this.appSecret = appSecret;
    }

    public void setCustomerAccId(final String customerAccId) {
        this.customerAccId = customerAccId;
    }

    public void setRecordQuery(final String recordQuery) {
        this.recordQuery = recordQuery;
    }

    public void setMsgUrl(final String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public void setEnv(final String env) {
        this.env = env;
    }

    public void setMsgQueueName(final String msgQueueName) {
        this.msgQueueName = msgQueueName;
    }

    public void setMsgQueuePreName(final String msgQueuePreName) {
        this.msgQueuePreName = msgQueuePreName;
    }

    public void setAtzMsgQueueName(final String atzMsgQueueName) {
        this.atzMsgQueueName = atzMsgQueueName;
    }

    public void setKnowledgeQueueName(final String knowledgeQueueName) {
        this.knowledgeQueueName = knowledgeQueueName;
    }

    public void setSendLimit(final Integer sendLimit) {
        this.sendLimit = sendLimit;
    }

    /**
     * Compares field by field and returns false at the first difference; a null field equals only
     * a null field on the other side.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference returns true before any field is read.
        if (o == this)
        { return true; }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof YunXinConfig))
        { return false; }
        final YunXinConfig other = (YunXinConfig) o;
        // Asking the other object's canEqual keeps equality symmetric: a subclass that overrides
        // canEqual to accept only its own type will also refuse a plain YunXinConfig here.
        if (!other.canEqual(this))
        { return false; }
        final Object this$appKey = this.getAppKey();
        final Object other$appKey = other.getAppKey();
        if (this$appKey == null ? other$appKey != null : !this$appKey.equals(other$appKey))
        { return false; }
        final Object this$appSecret = this.getAppSecret();
        final Object other$appSecret = other.getAppSecret();
        if (this$appSecret == null ? other$appSecret != null : !this$appSecret.equals(other$appSecret))
        { return false; }
        final Object this$customerAccId = this.getCustomerAccId();
        final Object other$customerAccId = other.getCustomerAccId();
        if (this$customerAccId == null ? other$customerAccId != null : !this$customerAccId.equals(other$customerAccId))
        { return false; }
        final Object this$recordQuery = this.getRecordQuery();
        final Object other$recordQuery = other.getRecordQuery();
        if (this$recordQuery == null ? other$recordQuery != null : !this$recordQuery.equals(other$recordQuery))
        { return false; }
        final Object this$msgUrl = this.getMsgUrl();
        final Object other$msgUrl = other.getMsgUrl();
        if (this$msgUrl == null ? other$msgUrl != null : !this$msgUrl.equals(other$msgUrl))
        { return false; }
        final Object this$env = this.getEnv();
        final Object other$env = other.getEnv();
        if (this$env == null ? other$env != null : !this$env.equals(other$env))
        { return false; }
        final Object this$msgQueueName = this.getMsgQueueName();
        final Object other$msgQueueName = other.getMsgQueueName();
        if (this$msgQueueName == null ? other$msgQueueName != null : !this$msgQueueName.equals(other$msgQueueName))
        { return false; }
        final Object this$msgQueuePreName = this.getMsgQueuePreName();
        final Object other$msgQueuePreName = other.getMsgQueuePreName();
        if (this$msgQueuePreName == null ? other$msgQueuePreName != null : !this$msgQueuePreName.equals(other$msgQueuePreName))
        { return false; }
        final Object this$atzMsgQueueName = this.getAtzMsgQueueName();
        final Object other$atzMsgQueueName = other.getAtzMsgQueueName();
        if (this$atzMsgQueueName == null ? other$atzMsgQueueName != null : !this$atzMsgQueueName.equals(other$atzMsgQueueName))
        { return false; }
        final Object this$knowledgeQueueName = this.getKnowledgeQueueName();
        final Object other$knowledgeQueueName = other.getKnowledgeQueueName();
        if (this$knowledgeQueueName == null ? other$knowledgeQueueName != null : !this$knowledgeQueueName.equals(other$knowledgeQueueName))
        { return false; }
        final Object this$sendLimit = this.getSendLimit();
        final Object other$sendLimit = other.getSendLimit();
        // sendLimit is compared with Integer.equals, so two limits of 500 match even when they are
        // distinct boxed objects.
        if (this$sendLimit == null ? other$sendLimit != null : !this$sendLimit.equals(other$sendLimit))
        { return false; }
        return true;
    }

    /**
     * Accepts this class and any subclass; a subclass that adds fields has to override this
     * together with equals and hashCode.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof YunXinConfig;
    }

    /**
     * Hashes the same eleven fields that equals compares, so instances that are equal always
     * produce the same hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $appKey = this.getAppKey();
        // Each step multiplies by 59 and adds the field's hash, or 43 for null. With every field
        // null: 1*59+43=102, then 102*59+43=6061, and so on through all eleven fields; the int
        // arithmetic wraps on overflow without any error.
        result = result * PRIME + ($appKey == null ? 43 : $appKey.hashCode());
        final Object $appSecret = this.getAppSecret();
        result = result * PRIME + ($appSecret == null ? 43 : $appSecret.hashCode());
        final Object $customerAccId = this.getCustomerAccId();
        result = result * PRIME + ($customerAccId == null ? 43 : $customerAccId.hashCode());
        final Object $recordQuery = this.getRecordQuery();
        result = result * PRIME + ($recordQuery == null ? 43 : $recordQuery.hashCode());
        final Object $msgUrl = this.getMsgUrl();
        result = result * PRIME + ($msgUrl == null ? 43 : $msgUrl.hashCode());
        final Object $env = this.getEnv();
        result = result * PRIME + ($env == null ? 43 : $env.hashCode());
        final Object $msgQueueName = this.getMsgQueueName();
        result = result * PRIME + ($msgQueueName == null ? 43 : $msgQueueName.hashCode());
        final Object $msgQueuePreName = this.getMsgQueuePreName();
        result = result * PRIME + ($msgQueuePreName == null ? 43 : $msgQueuePreName.hashCode());
        final Object $atzMsgQueueName = this.getAtzMsgQueueName();
        result = result * PRIME + ($atzMsgQueueName == null ? 43 : $atzMsgQueueName.hashCode());
        final Object $knowledgeQueueName = this.getKnowledgeQueueName();
        result = result * PRIME + ($knowledgeQueueName == null ? 43 : $knowledgeQueueName.hashCode());
        final Object $sendLimit = this.getSendLimit();
        result = result * PRIME + ($sendLimit == null ? 43 : $sendLimit.hashCode());
        return result;
    }

    /**
     * Concatenates every field in declaration order, with null fields appearing as the text null,
     * in the form YunXinConfig(appKey=..., sendLimit=...).
     */
    @Override
    public String toString() {
        return "YunXinConfig(appKey=" + this.getAppKey() + ", appSecret=" + this.getAppSecret() + ", customerAccId=" + this.getCustomerAccId() + ", recordQuery=" + this.getRecordQuery() + ", msgUrl=" + this.getMsgUrl() + ", env=" + this.getEnv() + ", msgQueueName=" + this.getMsgQueueName() + ", msgQueuePreName=" + this.getMsgQueuePreName() + ", atzMsgQueueName=" + this.getAtzMsgQueueName() + ", knowledgeQueueName=" + this.getKnowledgeQueueName() + ", sendLimit=" + this.getSendLimit() + ")";
    }
}
