/*
 * Lombok data holder returned after application creation, pairing appSid with an
 * AssemblyProp.EnvConfig and a token.
 */
package com.drarenor.athena.dto.assembly.application;

import com.drarenor.athena.config.AssemblyProp;

import lombok.Data;

@Data
public class IamCreateApplicationResponse {
    private Long appSid;
    private AssemblyProp.EnvConfig envConfig;
    private String token;
}
