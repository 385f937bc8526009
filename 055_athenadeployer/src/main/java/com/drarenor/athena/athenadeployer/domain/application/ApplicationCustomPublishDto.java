/*
 * Holds a list of application codes and the one env they apply to, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.application;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ApplicationCustomPublishDto {
    private List<String> appCodeList;
    private String env;
}
