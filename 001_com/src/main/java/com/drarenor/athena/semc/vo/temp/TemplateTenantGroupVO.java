/*
 * Serializable @Data type with no instance fields, so any two instances compare equal.
 */
package com.drarenor.athena.semc.vo.temp;

import lombok.Data;

import java.io.Serializable;

@Data
public class TemplateTenantGroupVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
