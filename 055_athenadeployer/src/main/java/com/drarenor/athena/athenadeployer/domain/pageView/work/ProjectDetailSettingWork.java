/*
 * Chained-setter bean of target and default setting, with options typed as ProjectOptionWork;
 * ProjectDetailSettingDesign keeps the same options as raw JSONObject entries.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import com.drarenor.athena.athenadeployer.domain.pageView.work.option.ProjectOptionWork;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProjectDetailSettingWork {
    private String target;
    private String defaultSetting;
    private List<ProjectOptionWork> options;
}
