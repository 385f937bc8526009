/*
 * Lombok data holder of a String id and a list of UserApplicationModulesSimpleDTO, each with its
 * own String id.
 */
package com.drarenor.athena.semc.vo.common;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class UserApplicationSimpleDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UserApplicationModulesSimpleDTO> enabledModules;

    private String id;
}
