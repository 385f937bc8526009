/*
 * Serializable list entry describing a knowledge item bound to an application, with descriptions,
 * an enable flag, source and type codes, and creator and modifier names. It also extends
 * BaseEntity typed with Label and inherits that class's members. The accessors are written by
 * hand, and Lombok's Data adds only the members not already present, such as equals, hashCode and
 * toString.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.portal.Label;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data's equals and hashCode do not call the superclass by default, so two objects with the same
 * own fields are equal even if inherited fields differ.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class KnowledgeApplicationListResp extends BaseEntity<Label> implements Serializable {

    /**
     * The all-args constructor takes only the fourteen fields declared here, in this order
     * starting with id, and sets no inherited fields.
     */
    private Long id;
    /**
     * The field starts with a capital K, yet its hand-written accessors are getKnowledgeDesc and
     * setKnowledgeDesc, so tools that read properties through getters see knowledgeDesc.
     */
    private String KnowledgeDesc;
    private String modifyUserDesc;
    private String applicationDes;
    /**
     * Boxed, so null means unset, distinct from any numeric value.
     */
    private Integer isEnable;
    private String knowledgeName;
    private String knowledgeId;
    private String applicationName;
    private String applicationId;
    private String appPrimaryId;
    private String modifyUserName;
    private String createUserName;
    private Integer applicationSource;
    private Integer applicationType;



    /**
     * Lombok skips generating any getter or setter whose name already exists here, so editing
     * these bodies changes behavior directly.
     */
    public Long getId() {
        return this.id;
    }

    public String getKnowledgeDesc() {
        return this.KnowledgeDesc;
    }

    public String getModifyUserDesc() {
        return this.modifyUserDesc;
    }

    public String getApplicationDes() {
        return this.applicationDes;
    }

    public Integer getIsEnable() {
        return this.isEnable;
    }

    public String getKnowledgeName() {
        return this.knowledgeName;
    }

    public String getKnowledgeId() {
        return this.knowledgeId;
    }

    public String getApplicationName() {
        return this.applicationName;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAppPrimaryId() {
        return this.appPrimaryId;
    }

    public String getModifyUserName() {
        return this.modifyUserName;
    }

    public String getCreateUserName() {
        return this.createUserName;
    }

    public Integer getApplicationSource() {
        return this.applicationSource;
    }

    public Integer getApplicationType() {
        return this.applicationType;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setKnowledgeDesc(final String KnowledgeDesc) {
        this.KnowledgeDesc = KnowledgeDesc;
    }

    public void setModifyUserDesc(final String modifyUserDesc) {
        this.modifyUserDesc = modifyUserDesc;
    }

    public void setApplicationDes(final String applicationDes) {
        this.applicationDes = applicationDes;
    }

    public void setIsEnable(final Integer isEnable) {
        this.isEnable = isEnable;
    }

    public void setKnowledgeName(final String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setKnowledgeId(final String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

    public void setApplicationId(final String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAppPrimaryId(final String appPrimaryId) {
        this.appPrimaryId = appPrimaryId;
    }

    public void setModifyUserName(final String modifyUserName) {
        this.modifyUserName = modifyUserName;
    }

    public void setCreateUserName(final String createUserName) {
        this.createUserName = createUserName;
    }

    public void setApplicationSource(final Integer applicationSource) {
        this.applicationSource = applicationSource;
    }

    public void setApplicationType(final Integer applicationType) {
        this.applicationType = applicationType;
    }
}
