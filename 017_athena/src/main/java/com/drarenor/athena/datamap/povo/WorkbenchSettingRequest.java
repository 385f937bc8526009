/*
 * Lombok @Data class declaring no fields, so it holds nothing.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

@Data
public class WorkbenchSettingRequest {
}
