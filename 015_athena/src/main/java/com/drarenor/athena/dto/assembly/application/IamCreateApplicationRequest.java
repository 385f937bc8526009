/*
 * Lombok data holder for an application-creation request; @Data supplies the accessors, equals,
 * hashCode and toString.
 */
package com.drarenor.athena.dto.assembly.application;

import lombok.Data;

@Data
public class IamCreateApplicationRequest {
    private String id;
    private String nameCN;
    private String nameTW;
    private String nameUS;
    private String logoImageUrl;
    private Integer sysType;
    private String remarks;
    /**
     * Boxed types here default to null, not false or zero, so an unset flag stays distinguishable.
     */
    private Boolean nonDev;
    private Integer common;
    private Integer devPlatform;
    private Boolean landingApp;
    private Integer sysCategory;
    private Boolean enableAuth;
}
