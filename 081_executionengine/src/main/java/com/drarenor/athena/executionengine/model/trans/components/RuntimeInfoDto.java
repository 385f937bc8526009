/*
 * Holds one current-time string; the field has package access, so same-package code can bypass the
 * accessors.
 */
package com.drarenor.athena.executionengine.model.trans.components;

public class RuntimeInfoDto {

    String currentTime;

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
