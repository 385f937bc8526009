package com.drarenor.athena.executionengine.dto;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A structured log line: a message and the data it refers to, written as JSON.
 */
@Data
public class LogDto {
    private String message;
    private List<LogDataDto> data = new ArrayList<>();

    /**
     * Starts with an empty data list.
     */
    public LogDto(String message) {
        this.message = message;
    }

    /**
     * The list is taken as given and may be null.
     */
    public LogDto(String message, List<LogDataDto> data) {
        this.message = message;
        this.data = data;
    }

    /**
     * Every property is written as JSON, so logging the object logs JSON.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
