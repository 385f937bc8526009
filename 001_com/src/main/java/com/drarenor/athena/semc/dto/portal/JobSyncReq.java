/*
 * Serializable request for a job sync, carrying a JSON body string, application identifiers, a
 * sync type and mode, and the jobs to sync.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.bench.SyncJobInfo;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-args constructor takes the six fields in declaration order, so reordering fields changes
 * its parameter order for every caller.
 */
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class JobSyncReq implements Serializable {

    private String bodyJsonStr;

    private String appIdCode;

    private String appId;

    /**
     * Boxed, so it stays null until set.
     */
    private Integer syncType;

    /**
     * Primitive, so the no-args constructor leaves it at 0 rather than null.
     */
    private int syncModel;

    /**
     * equals and hashCode compare this list by its contents along with the other fields.
     */
    private List<SyncJobInfo> jobList;

    public String getBodyJsonStr() {
        return this.bodyJsonStr;
    }

    public String getAppIdCode() {
        return this.appIdCode;
    }

    public String getAppId() {
        return this.appId;
    }

    public Integer getSyncType() {
        return this.syncType;
    }

    public int getSyncModel() {
        return this.syncModel;
    }

    public List<SyncJobInfo> getJobList() {
        return this.jobList;
    }

    public void setBodyJsonStr(final String bodyJsonStr) {
        this.bodyJsonStr = bodyJsonStr;
    }

    public void setAppIdCode(final String appIdCode) {
        this.appIdCode = appIdCode;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setSyncType(final Integer syncType) {
        this.syncType = syncType;
    }

    public void setSyncModel(final int syncModel) {
        this.syncModel = syncModel;
    }

    public void setJobList(final List<SyncJobInfo> jobList) {
        this.jobList = jobList;
    }
}
