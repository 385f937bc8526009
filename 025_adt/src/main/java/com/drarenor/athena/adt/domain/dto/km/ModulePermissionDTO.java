/*
 * Plain holder for a permission check: an admin flag, a method string and module names.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

import java.util.List;

@Data
public class ModulePermissionDTO {
    /**
     * Boxed Boolean, so it can be null when unset.
     */
    private Boolean superAdmin;
    private String method;
    private List<String> functionModules;
}
