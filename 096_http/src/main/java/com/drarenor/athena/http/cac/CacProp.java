/*
 * Holds the CAC service address; empty when module.cac.domain is unset.
 */
package com.drarenor.athena.http.cac;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;

@Data
public class CacProp {

    /**
     * CAC服务访问地址
     */
    @Value("${module.cac.domain:}")
    private String domain;

}
