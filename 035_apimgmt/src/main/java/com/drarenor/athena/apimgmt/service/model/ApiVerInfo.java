/*
 * Carries one version of an API: its version string, approval status, request/response metadata
 * and an idempotency flag. idempotency is a primitive that starts false, so it is never null, and
 * both constructors leave it false until setIdempotency changes it. The three-argument constructor
 * sets the other fields, while the no-argument one leaves them null.
 */
package com.drarenor.athena.apimgmt.service.model;

public class ApiVerInfo {
    private String api_version;
    private String approved_status;
    private ApiMetaData data_metadata;
    /** 冪等性 定義此api重复執行逻辑操作是否产生相同结果 */
    private boolean idempotency =false;//默认不幂等

    public ApiVerInfo() {
    }

    public ApiVerInfo(String api_version, String approved_status, ApiMetaData data_metadata) {
        this.api_version = api_version;
        this.approved_status = approved_status;
        this.data_metadata = data_metadata;
    }

    public String getApi_version() {
        return api_version;
    }

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public String getApproved_status() {
        return approved_status;
    }

    public void setApproved_status(String approved_status) {
        this.approved_status = approved_status;
    }

    public ApiMetaData getData_metadata() {
        return data_metadata;
    }

    public void setData_metadata(ApiMetaData data_metadata) {
        this.data_metadata = data_metadata;
    }

    public boolean isIdempotency() {
        return idempotency;
    }

    public void setIdempotency(boolean idempotency) {
        this.idempotency = idempotency;
    }
}
