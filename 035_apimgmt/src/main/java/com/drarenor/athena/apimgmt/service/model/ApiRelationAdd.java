/*
 * Names a link from a parent API to a sub-API in a given tenant. The values are set through the
 * only constructor and can be changed later by setters. There is no no-argument constructor, so
 * every instance starts with all three values supplied, though any of them may be null.
 */
package com.drarenor.athena.apimgmt.service.model;

public class ApiRelationAdd {

    private String parent_api_name;

    private String sub_api_name;

    private String sub_tenant_id;

    public ApiRelationAdd(String parent_api_name, String sub_api_name, String sub_tenant_id) {
        this.parent_api_name = parent_api_name;
        this.sub_api_name = sub_api_name;
        this.sub_tenant_id = sub_tenant_id;
    }

    public String getParent_api_name() {
        return parent_api_name;
    }

    public void setParent_api_name(String parent_api_name) {
        this.parent_api_name = parent_api_name;
    }

    public String getSub_api_name() {
        return sub_api_name;
    }

    public void setSub_api_name(String sub_api_name) {
        this.sub_api_name = sub_api_name;
    }

    public String getSub_tenant_id() {
        return sub_tenant_id;
    }

    public void setSub_tenant_id(String sub_tenant_id) {
        this.sub_tenant_id = sub_tenant_id;
    }

}
