/*
 * Chained-setter bean that pairs one ProjectDetailSettingDesign with a data filter code string.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProjectDetailDataStateDesign {
    private ProjectDetailSettingDesign settings;
    private String dataFilterCode;
}
