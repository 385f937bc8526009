/*
 * Holds the fields shared by the ESP request parameters that extend it. Enterprise and site
 * numbers default to empty strings, and the tenant id stays null until it is set.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.drarenor.athena.cdme.core.util.SnowIdUtil;

/**
 * Base parameter for ESP requests
 */
public class BaseEspParameter {
    private String enterprise_no = "";
    private String site_no = "";
    /**
     * Evaluated as a field initializer, so each new instance calls SnowIdUtil.uniqueLong once when
     * it is created; setCall_id can replace that value afterwards.
     */
    private String call_id = String.valueOf(SnowIdUtil.uniqueLong()) ;
    private String tenant_id;

    public String getEnterprise_no() {
        return enterprise_no;
    }

    public void setEnterprise_no(String enterprise_no) {
        this.enterprise_no = enterprise_no;
    }

    public String getSite_no() {
        return site_no;
    }

    public void setSite_no(String site_no) {
        this.site_no = site_no;
    }

    public String getCall_id() {
        return call_id;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }
}
