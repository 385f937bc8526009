/*
 * Lombok holder for a tag given by its category and code.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

@Data
public class Tag {

    private String category;

    private String code;
}
