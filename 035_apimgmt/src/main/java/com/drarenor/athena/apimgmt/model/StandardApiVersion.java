/*
 * MyBatis-Plus entity for one row of standard_api_version, linked to its API by apiId and owning
 * its data names. Its setters keep dependent values in step. apiId comes from the parent API and
 * approvedStatusCode from the status row. versionNum is recomputed from the version string, and
 * each data name is re-attached to this object when the id changes.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One version of an API with its review state and data names.
 */
@Data
@TableName("standard_api_version")
public class StandardApiVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("api_id")
    private Long apiId;

    @TableField("version")
    private String version;

    @TableField("version_num")
    private Long versionNum;

    /**
     * Latest draft / latest published marks of the API's versions.
     */
    @TableField("version_flag")
    private Integer versionFlag;

    @TableField("user_id")
    private String userId;

    @TableField("applicant")
    private String applicant;

    /**
     * Holds the status id. setApprovedStatus overwrites it with the row's id whenever that row has
     * one.
     */
    @TableField("approved_status")
    private Integer approvedStatusCode;

    @TableField("approved_acct")
    private String approvedAcct;

    @TableField("approved_time")
    private LocalDateTime approvedTime;

    @TableField("idempotency")
    private Boolean idempotency;

    @TableField("update_history")
    private String updateHistory;

    @TableField(exist = false)
    private ApprovedStatus approvedStatus;

    /**
     * Back reference to the owning API. It is excluded from toString and equals/hashCode because
     * the API also lists this version, and following both directions would recurse.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private StandardApi standardApi;

    /**
     * Data names of this version, each handed this object through setStandardApiVersion. They are
     * excluded from toString and equals/hashCode for the same reason as standardApi.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private List<StandardApiDataName> standardApiDataNames = new ArrayList<>();

    /**
     * Keeps apiId in step with the API.
     */
    public void setStandardApi(StandardApi standardApi) {
        this.standardApi = standardApi;
        // A null API leaves apiId as it was. An API whose id is not yet set makes apiId null.
        if (standardApi != null) {
            this.apiId = standardApi.getId();
        }
    }

    /**
     * Keeps the status code in step with the status.
     */
    public void setApprovedStatus(ApprovedStatus approvedStatus) {
        this.approvedStatus = approvedStatus;
        // A null status, or one without an id, leaves the code unchanged.
        if (approvedStatus != null && approvedStatus.getId() != null) {
            this.approvedStatusCode = approvedStatus.getId().intValue();
        }
    }

    /**
     * Sets the id and hands it to the data names.
     */
    public void setId(Long id) {
        this.id = id;
        if (standardApiDataNames != null) {
            // this.id is assigned first, so each data name re-attached here receives the object
            // with its new id.
            standardApiDataNames.forEach(v -> v.setStandardApiVersion(this));
        }
    }

    /**
     * Keeps versionNum derived from the version.
     */
    public void setVersion(String version) {
        this.version = version;
        // versionNum is recomputed on every call, so a value set directly through setVersionNum is
        // replaced by the next setVersion.
        this.versionNum = com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo.calculateVersionNum(version);
    }

    /**
     * Appends the data name and attaches it to this version, in the same way
     * StandardApi.addStandardApiVersion attaches versions.
     */
    public StandardApiDataName addStandardApiDataName(StandardApiDataName pDataName) {
        getStandardApiDataNames().add(pDataName);
        pDataName.setStandardApiVersion(this);
        return pDataName;
    }
}
