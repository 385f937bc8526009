/*
 * Groups a grid's base settings (path, schema, status bar, tree-data option, ordering and search
 * mappings) as a Lombok data object.
 */
package com.drarenor.athena.uibot.activity.domain.gridsetting;

import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;
import lombok.Data;

import java.util.List;

/**
 * @Description: grid的表格基础配置
 */
@Data
public class GridSetting {
    private String gridPath;
    private String gridSchema;
    private GridSelectStatusBar selectStatusBar;
    private GridTreeDataOption treeDataOption;
    /**
     * Starts as "value" unless a caller sets another mode.
     */
    private String filterMode = "value";
    private List<String> orderFields;
    private List<ActionSearchInfoMapping> searchInfo;
}
