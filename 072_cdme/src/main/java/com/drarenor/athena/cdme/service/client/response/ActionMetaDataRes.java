/*
 * Holds the metadata returned for an action: a type and a service composer id. Both are set
 * through the two-argument constructor, or through setters after the empty constructor, which
 * leaves them null.
 */
package com.drarenor.athena.cdme.service.client.response;

import com.drarenor.athena.cdme.pojo.BaseEntity;

/**
 * ActionMetaData Response parameter
 */
public class ActionMetaDataRes extends BaseEntity  {
    /**
     * type
     */
    private String type;

    /**
     * service composer id
     */
    private String serviceComposerId;

    public ActionMetaDataRes(String type, String serviceComposerId) {
        this.type = type;
        this.serviceComposerId = serviceComposerId;
    }

    public ActionMetaDataRes() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServiceComposerId() {
        return serviceComposerId;
    }

    public void setServiceComposerId(String serviceComposerId) {
        this.serviceComposerId = serviceComposerId;
    }
}
