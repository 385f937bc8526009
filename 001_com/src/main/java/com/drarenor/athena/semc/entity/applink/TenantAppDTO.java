/*
 * Serializable Lombok carrier of an app's id, name, cloudwebsite, platformCodes and appToken, all
 * held as strings.
 */
package com.drarenor.athena.semc.entity.applink;

import lombok.Data;

import java.io.Serializable;

@Data
public class TenantAppDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String cloudwebsite;

    private String platformCodes;

    private String appToken;
}
