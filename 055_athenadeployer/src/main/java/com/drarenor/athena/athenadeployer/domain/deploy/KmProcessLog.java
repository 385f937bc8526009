/*
 * Pairs an integer progress value with a message, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class KmProcessLog {
    private Integer process;
    private String msg;
}
