package com.drarenor.athena.kg.report.hz.model.dataCollectGroup;

import lombok.Data;

/**
 * Lombok data class declaring no fields.
 */
@Data
public class DelConfigDTO {
}
