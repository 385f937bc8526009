/*
 * Request body for merging application parameters: Gson fills the fields from snake_case JSON
 * keys, and bean validation requires the tenant and EOC ids and, through the cascaded list, each
 * entry's id and value to be non-null. The service reads the tenant, EOC id, list, update user and
 * update time from it and turns each list entry into one entity row. The update time is held as
 * text and parsed to a Timestamp only when it is read.
 */
package com.drarenor.athena.appparameter.params;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * 保存应用参数参数
 *
 * @see com.drarenor.athena.appparameter.service.IAppParamService#mergeAppParams
 */
public class AppParamMergeParam implements Serializable {
    @SerializedName("tenant_id")
    @NotNull
    private String tenantId;
    @SerializedName("eoc_id")
    @NotNull
    private String eocId;
    /**
     * Cascades validation into every ParamBody, so each entry's id and value must be non-null.
     */
    @SerializedName("param_list")
    @Valid
    private List<ParamBody> paramList;
    /**
     * Kept as the raw request string; getUpdateTime converts it again on each call.
     */
    @SerializedName("update_time")
    private String updateTime;
    @SerializedName("update_user_id")
    private String updateUserId;


    /**
     * One parameter pair; the service copies its id and value into an entity that also receives
     * the outer tenant, EOC id, user and time.
     */
    public static class ParamBody implements Serializable {
        @SerializedName("param_id")
        @NotNull
        private String paramId;
        @SerializedName("param_value")
        @NotNull
        private String paramValue;

        public String getParamId() {
            return paramId;
        }

        public void setParamId(String paramId) {
            this.paramId = paramId;
        }

        public String getParamValue() {
            return paramValue;
        }

        public void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }

        @Override
        public String toString() {
            return "ParamBody{" +
                    "paramId='" + paramId + '\'' +
                    ", paramValue='" + paramValue + '\'' +
                    '}';
        }
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getEocId() {
        return eocId;
    }

    public void setEocId(String eocId) {
        this.eocId = eocId;
    }

    public List<ParamBody> getParamList() {
        return paramList;
    }

    public void setParamList(List<ParamBody> paramList) {
        this.paramList = paramList;
    }

    /**
     * Null, empty or whitespace-only text yields null, which the service replaces with the current
     * time; otherwise the text must match yyyy-MM-dd HH:mm:ss exactly, with a 24-hour clock and
     * two-digit fields, or LocalDateTime.parse throws DateTimeParseException.
     */
    public Timestamp getUpdateTime() {
        if (StringUtils.hasText(this.updateTime)) {
            return Timestamp.valueOf(LocalDateTime.parse(this.updateTime,
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        } else {
            return null;
        }
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    @Override
    public String toString() {
        // Prints the raw updateTime string, not the parsed Timestamp.
        return "AppParamMergeParam{" +
                "tenantId='" + tenantId + '\'' +
                ", eocId='" + eocId + '\'' +
                ", paramList=" + paramList +
                ", updateTime=" + updateTime +
                ", updateUserId='" + updateUserId + '\'' +
                '}';
    }
}
