package com.drarenor.athena.kg.report.hz.model.sence;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Screen view settings: untyped code and name, Integer flash and page-turning frequencies and a
 * type string; Lombok generates a builder and both constructors, with positional arguments in
 * field order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BigScreenViewDTO {

    private Object screenCode;

    private Object screenName;

    private Integer flashFrequency;

    private Integer pageTurningFrequency;

    private String type;
}
