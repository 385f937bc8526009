/*
 * An edge between trans steps, naming the step it runs from and the step it runs to.
 */
package com.drarenor.athena.executionengine.model.trans;

import lombok.Data;

@Data
public class OrderElement {
    private String from;
    private String to;
}
