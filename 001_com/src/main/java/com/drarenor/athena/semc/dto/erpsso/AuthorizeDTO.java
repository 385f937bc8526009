/*
 * Holds one Integer code, which is null until it is set.
 */
package com.drarenor.athena.semc.dto.erpsso;

import lombok.Data;

import java.io.Serializable;

@Data
public class AuthorizeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;
}
