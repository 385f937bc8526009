package com.drarenor.athena.mechanism.dto;

import lombok.Data;

/**
 * Lombok data class with no fields, so its instances carry nothing.
 */
@Data
public class SourceDataDTO {
}
