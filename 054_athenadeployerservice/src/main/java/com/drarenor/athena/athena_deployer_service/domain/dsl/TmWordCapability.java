/*
 * Lombok @Data bean holding a condition string with lists of enabled and disabled codes.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

@Data
public class TmWordCapability {
    private String condition;
    private List<String> enabledAcCodes;
    private List<String> disabledAcCodes;
}
