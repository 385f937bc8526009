/*
 * A named, typed value with a convert flag that defaults to false.
 */
package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class Processor {

    private String type;

    private String name;

    private String value;

    private boolean convert;
}
