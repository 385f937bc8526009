/*
 * Mutable pair for returning two values of any types from one method.
 */
package com.galritor.agile.framework.core.meta;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class JaReturn2<R1, R2> {

    private R1 r1;

    private R2 r2;
}
