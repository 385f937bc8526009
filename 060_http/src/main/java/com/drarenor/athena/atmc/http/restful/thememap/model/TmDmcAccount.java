/*
 * Carries only a password string, with Lombok-generated accessors.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmDmcAccount
 */
@Data
public class TmDmcAccount {
    private String password;
}
