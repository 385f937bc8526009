/*
 * Chained-setter bean of a code, a data filter code and settings keyed by string; the design form
 * holds a single setting instead.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import java.util.Map;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProjectDetailDataStateWork {
    private Map<String,ProjectDetailSettingWork> settings;
    private String dataFilterCode;
    private String code;
}
