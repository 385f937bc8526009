/*
 * Lombok data class that declares no fields of its own.
 */
package com.drarenor.athena.datamap.kg.dto;

import lombok.Data;

@Data
public class TBBReportReplacer {
}
