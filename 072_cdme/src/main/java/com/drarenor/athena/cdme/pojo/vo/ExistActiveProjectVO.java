/*
 * Wraps one flag telling whether an active project exists, on top of the shared BaseEntity fields.
 */
package com.drarenor.athena.cdme.pojo.vo;

import com.drarenor.athena.cdme.pojo.BaseEntity;

public class ExistActiveProjectVO extends BaseEntity {
    private boolean existActiveProject;

    public ExistActiveProjectVO(boolean existActiveProject) {
        this.existActiveProject = existActiveProject;
    }

    /**
     * With this constructor the primitive flag keeps its default of false until
     * setExistActiveProject is called.
     */
    public ExistActiveProjectVO() {
    }

    public boolean isExistActiveProject() {
        return existActiveProject;
    }

    public void setExistActiveProject(boolean existActiveProject) {
        this.existActiveProject = existActiveProject;
    }
}
