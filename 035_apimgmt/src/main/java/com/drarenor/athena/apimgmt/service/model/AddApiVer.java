/*
 * Describes one API to be added: its name, type, category, provider, optional parent API name,
 * description and remark, plus a list of ApiVerInfo entries that carry each version's metadata.
 * Both constructors start api_version_info as an empty list, so entries can be appended at once.
 * The setter can replace that list with any list, including null. App name, tenant id, package
 * name and apiType are filled only through their setters.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class AddApiVer {
    private String api_name;
    private String type ;
    private String category;
    private String provider;


    /** 父API name */
    private String parent_api_name;

    private Description description;
    private Remark remark;
    /**
     * Versions of this API; each ApiVerInfo holds its version string, approval status and
     * request/response metadata.
     */
    private List<ApiVerInfo> api_version_info;
    private String app_name;
    private String tenant_id;
    private String package_name;
    private String api_extend;
    private String apiType;

    public AddApiVer() {
        this.api_version_info = new ArrayList<>();
    }

    /**
     * Sets the descriptive fields and the parent API name. Remark, app_name, tenant_id,
     * package_name and apiType stay null until their setters run: for example, new
     * AddApiVer("a","t","c","p",d,null,null) leaves getTenant_id() returning null.
     */
    public AddApiVer(String api_name, String type, String category,String tProvider, Description description,String tParentApiName,String tApiExtend) {
        this.api_name = api_name;
        this.type = type;
        this.category = category;
        this.provider = tProvider;
        this.description = description;
        this.parent_api_name = tParentApiName;
        this.api_extend = tApiExtend;
        this.api_version_info = new ArrayList<>();
    }

    public String getApi_name() {
        return api_name;
    }

    public void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Remark getRemark() {
        return remark;
    }

    public void setRemark(Remark remark) {
        this.remark = remark;
    }

    /**
     * Returns the live list, so adding to the returned list changes this object.
     */
    public List<ApiVerInfo> getApi_version_info() {
        return api_version_info;
    }

    public void setApi_version_info(List<ApiVerInfo> api_version_info) {
        this.api_version_info = api_version_info;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getParent_api_name() {
        return parent_api_name;
    }

    public void setParent_api_name(String parent_api_name) {
        this.parent_api_name = parent_api_name;
    }

    public String getApi_extend() {
        return api_extend;
    }

    public void setApi_extend(String api_extend) {
        this.api_extend = api_extend;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }
}
