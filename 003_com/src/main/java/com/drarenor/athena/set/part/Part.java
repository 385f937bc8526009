/*
 * A part's type together with its detect type.
 */
package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class Part {

    private String type;

    private String detectType;
}
