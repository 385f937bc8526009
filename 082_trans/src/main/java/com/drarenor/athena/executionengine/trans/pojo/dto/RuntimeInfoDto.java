/*
 * Plain holder of one string, currentTime, with a getter and setter and no parsing or format.
 */
package com.drarenor.athena.executionengine.trans.pojo.dto;

/**
 * 获取运行时间DTO
 */
public class RuntimeInfoDto {

    String currentTime;


    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
