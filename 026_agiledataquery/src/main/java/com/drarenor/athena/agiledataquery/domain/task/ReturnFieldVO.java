/*
 * Holds a return field's style as an untyped object.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import lombok.Data;

@Data
public class ReturnFieldVO {

    private Object style;
}
