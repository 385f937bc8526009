/*
 * Structured log entry with a message, key, application name and attached LogDataDto values, plus
 * constructors for the common field combinations. toString serializes the whole object through
 * JsonUtils, so logging the object writes JSON.
 */
package com.drarenor.athena.appcore.domain.log;

import com.drarenor.athena.appcore.util.JsonUtils;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Structured log line; toString gives its JSON.
 */
@Data
@NoArgsConstructor
public class LogDto {

    private String message;

    private String key;

    private String appName;

    /**
     * Stays null unless the data constructor or the setter fills it.
     */
    private List<LogDataDto> data;

    public LogDto(String message) {
        this.message = message;
    }

    public LogDto(String message, String key) {
        this.message = message;
        this.key = key;
    }

    public LogDto(String message, String key, String appName) {
        this.message = message;
        this.key = key;
        this.appName = appName;
    }

    public LogDto(String message, List<LogDataDto> data) {
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return JsonUtils.objectToString(this);
    }
}
