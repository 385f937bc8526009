/*
 * Chained-setter bean that holds a key, a value script string and a type string.
 */
package com.drarenor.athena.athenadeployer.domain.pageView;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class BackFill {
    private String key;
    private String valueScript;
    private String type;
}
