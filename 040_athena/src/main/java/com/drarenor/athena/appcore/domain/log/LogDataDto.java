package com.drarenor.athena.appcore.domain.log;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value attached to a log line: the value, its description, its kind (link, config) and the
 * system it belongs to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogDataDto {

    /**
     * Lombok's all-args constructor takes value, description, type and source in field order, so
     * reordering the fields changes the meaning of existing constructor calls.
     */
    private String value;

    private String description;

    private String type;

    private String source;
}
