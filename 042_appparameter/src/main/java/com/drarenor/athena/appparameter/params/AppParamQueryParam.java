/*
 * Request body for reading an application's parameters: Gson maps the tenant_id and eoc_id JSON
 * keys onto the two fields, bean validation requires both to be non-null, and the service passes
 * them unchanged to the DAO query.
 */
package com.drarenor.athena.appparameter.params;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

/**
 * 查询应用参数参数
 *
 * @see com.drarenor.athena.appparameter.service.IAppParamService#getAppParams
 */
public class AppParamQueryParam implements Serializable {
    @SerializedName("tenant_id")
    @NotNull
    private String tenantId;
    @SerializedName("eoc_id")
    @NotNull
    private String eocId;

    /**
     * Labels itself Body in log output rather than using the class name.
     */
    @Override
    public String toString() {
        return "Body{" +
                "tenantId='" + tenantId + '\'' +
                ", eocId='" + eocId + '\'' +
                '}';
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
}
