/*
 * Holds the fields that identify and route a service call (token, tenant, product, user, host
 * account, name, URI, relative URL) as a serializable Lombok bean with accessors and both
 * constructors.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActionServiceId implements Serializable {

    /**
     * proxy token
     */
    private String proxyToken;

    /**
     * tenant id
     */
    private String tenant_id;

    /**
     * prod
     */
    private String prod;

    /**
     * user uid
     */
    private String uid;

    /**
     * host account
     */
    private String hostAcct;

    /**
     * name
     */
    private String name;

    /**
     * service uri
     */
    private String serviceUri;

    /**
     * relative url
     */
    private String relativeUrl;

    /**
     * Sets all eight fields to empty strings instead of leaving them null, so callers can read any
     * getter without a null check.
     */
    public static ActionServiceId empty() {
        ActionServiceId actionServiceId = new ActionServiceId();
        actionServiceId.setProxyToken("");
        actionServiceId.setTenant_id("");
        actionServiceId.setProd("");
        actionServiceId.setUid("");
        actionServiceId.setHostAcct("");
        actionServiceId.setName("");
        actionServiceId.setServiceUri("");
        actionServiceId.setRelativeUrl("");
        return actionServiceId;
    }
}
