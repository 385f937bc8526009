/*
 * Minimal widget that holds only a type string.
 */
package com.drarenor.athena.mechanism.widgets;

import lombok.Data;

@Data
public class Widget {

    private String type;
}
