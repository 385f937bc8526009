/*
 * Serializable pair of a menu authority type and code, both held as strings.
 */
package com.drarenor.athena.semc.proxy.athena.service.audc.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class AuthorityMenuDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String code;
}
