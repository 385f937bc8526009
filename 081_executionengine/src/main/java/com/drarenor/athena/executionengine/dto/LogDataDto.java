package com.drarenor.athena.executionengine.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One datum of a log line: its value, what it is, its kind and where it comes from.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogDataDto {
    /**
     * All fields are strings, so values are logged in their text form.
     */
    private String value;
    private String description;
    private String type;
    private String source;
}
