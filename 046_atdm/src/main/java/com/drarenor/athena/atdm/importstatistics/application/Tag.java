/*
 * Lombok data holder for a code and its display name.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

@Data
public class Tag {

    private String code;

    private String name;
}
