/*
 * Full published description of one API: its name, version, category, URL, type, idempotency flag
 * and last update time, plus multilingual description and remark and the nested request and
 * response data contract. The class has plain getters and setters with no validation or defaults,
 * so every field stays null until it is set.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

public class ApiMetadataDataDTO {
    private String api_name;
    private MultiLanguageDTO description;
    private MultiLanguageDTO remark;

    private String category;
    private String api_version;

    /**
     * Holds the request structure and the success and failure response structures described by
     * ApiDataMetadataDTO.
     */
    private ApiDataMetadataDTO data_metadata;
    private String url;
    private String type;
    /**
     * A boxed Boolean, so it has three states: true, false, or null when it was never set.
     */
    private Boolean idempotency;
    /**
     * Kept as a String, not a date type, so no format is checked or parsed here.
     */
    private String lastUpdateTime;
    public String getApi_name() {
        return api_name;
    }

    public void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public MultiLanguageDTO getDescription() {
        return description;
    }

    public void setDescription(MultiLanguageDTO description) {
        this.description = description;
    }

    public MultiLanguageDTO getRemark() {
        return remark;
    }

    public void setRemark(MultiLanguageDTO remark) {
        this.remark = remark;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getApi_version() {
        return api_version;
    }

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public ApiDataMetadataDTO getData_metadata() {
        return data_metadata;
    }

    public void setData_metadata(ApiDataMetadataDTO data_metadata) {
        this.data_metadata = data_metadata;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIdempotency() {
        return idempotency;
    }

    public void setIdempotency(Boolean idempotency) {
        this.idempotency = idempotency;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
