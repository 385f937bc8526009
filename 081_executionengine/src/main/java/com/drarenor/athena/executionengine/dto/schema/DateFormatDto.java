/*
 * Pairs a field name with the date format string that applies to it.
 */
package com.drarenor.athena.executionengine.dto.schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DateFormatDto {
    private String field;
    private String format;
}
