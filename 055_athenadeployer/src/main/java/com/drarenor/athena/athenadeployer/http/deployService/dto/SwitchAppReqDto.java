/*
 * Getter and setter request for switching an application: deploy tenant, deployer token, domain
 * and log id, a signature with nonce and timestamp, deploy id, and a source application code.
 */
package com.drarenor.athena.athenadeployer.http.deployService.dto;


import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SwitchAppReqDto {
    private String deployTenantId;
    private String deployerToken;
    private String deployerDomain;
    private String deployerLogId;
    private String application;
    private String signature;
    private String nonce;
    private Long timestamp;
    private String deployId;
    /** 是否更新环境版本-是:true否:false*/
    private Boolean updateEspVersion;
    /**
     * A boxed Boolean, like updateEspVersion, so it may be null as well as true or false.
     */
    private Boolean sync;
    private String sourceApplicationCode;
}
