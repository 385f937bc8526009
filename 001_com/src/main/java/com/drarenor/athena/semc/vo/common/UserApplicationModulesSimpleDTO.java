/*
 * Lombok data holder with one String id.
 */
package com.drarenor.athena.semc.vo.common;

import lombok.Data;

import java.io.Serializable;

@Data
public class UserApplicationModulesSimpleDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
}
