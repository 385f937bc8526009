/*
 * Pairs two data-source settings for a tree, a source set and a target set, through plain getters
 * and setters with no validation.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;

public class TreeSettingRuntime {
    private DataSourceSetDTO dataSourceSet;

    /**
     * Null until setTargetDataSourceSet is called; no constructor fills either field.
     */
    private DataSourceSetDTO targetDataSourceSet;


    public DataSourceSetDTO getDataSourceSet() {
        return this.dataSourceSet;
    }

    public DataSourceSetDTO getTargetDataSourceSet() {
        return this.targetDataSourceSet;
    }

    public void setDataSourceSet(DataSourceSetDTO dataSourceSet) {
        this.dataSourceSet = dataSourceSet;
    }

    public void setTargetDataSourceSet(DataSourceSetDTO targetDataSourceSet) {
        this.targetDataSourceSet = targetDataSourceSet;
    }
}
