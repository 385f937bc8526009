/*
 * Plain Lombok pair of a name string and a code string.
 */
package com.drarenor.athena.domain.definition;

import lombok.Data;

@Data
public class ProjectTarget {

    private String name;

    private String code;
}
