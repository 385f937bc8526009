/*
 * sid is a Long while id is a String, so the two are distinct fields and not conversions of each
 * other.
 */
package com.drarenor.athena.semc.dto.erpsso;

import lombok.Data;

import java.io.Serializable;

@Data
public class RegisterDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sid;

    private String id;

    private String secret;

    private String name;

    private String description;

    private String appToken;

    private String callbackUrl;
}
