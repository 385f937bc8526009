/*
 * Pairs a definition code with its name; Lombok supplies accessors.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ProjectAndTaskDefDto {
    private String defCode;
    private String defName;
}
