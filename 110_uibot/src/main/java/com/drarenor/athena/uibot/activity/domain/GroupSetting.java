/*
 * Group settings for a target: an option list, a default flag, and a schema typed as Object so any
 * shape binds.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import java.util.List;

@Data
public class GroupSetting {
    private Boolean defaultSetting;
    private List<GroupSettingOptionDTO> options;
    private Object schema;
    private String target;
}
