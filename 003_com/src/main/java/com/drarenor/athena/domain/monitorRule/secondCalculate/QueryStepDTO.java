/*
 * Lombok data class that declares no fields and so holds nothing.
 */
package com.drarenor.athena.domain.monitorRule.secondCalculate;

import lombok.Data;

@Data
public class QueryStepDTO {
}
