/*
 * Serializable Lombok response holder with a numeric sid and a string id for a tenant user.
 */
package com.drarenor.athena.semc.proxy.iam.service.model.resp;

import lombok.Data;

import java.io.Serializable;

@Data
public class TenantUserRespVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sid;

    private String id;
}
