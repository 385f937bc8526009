/*
 * Holds two time values as strings, the last monitor time and the current one. It prints itself as
 * JSON through JsonUtil instead of extending BaseEntity.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.JsonUtil;

public class CustomTimeDto {

    /**
     * Kept as a raw string; nothing here parses or checks its format.
     */
    private String lastMonitorTime;

    /**
     * 自然时间（本次任务执行时间）；
     */
    private String monitorTime;

    public CustomTimeDto(String lastMonitorTime, String monitorTime) {
        this.lastMonitorTime = lastMonitorTime;
        this.monitorTime = monitorTime;
    }

    public CustomTimeDto() {
    }

    public String getLastMonitorTime() {
        return lastMonitorTime;
    }

    public void setLastMonitorTime(String lastMonitorTime) {
        this.lastMonitorTime = lastMonitorTime;
    }

    public String getMonitorTime() {
        return monitorTime;
    }

    public void setMonitorTime(String monitorTime) {
        this.monitorTime = monitorTime;
    }

    /**
     * Gives the same JSON rendering as BaseEntity, written out here because this class does not
     * extend it.
     */
    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}
