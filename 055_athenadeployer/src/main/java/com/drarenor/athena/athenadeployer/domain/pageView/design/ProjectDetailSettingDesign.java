/*
 * Chained-setter bean of a target, a default setting and options. The options are kept as untyped
 * fastjson JSONObject entries.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import com.alibaba.fastjson.JSONObject;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProjectDetailSettingDesign {
    private List<JSONObject> options;
    private String defaultSetting;
    private String target;
}
