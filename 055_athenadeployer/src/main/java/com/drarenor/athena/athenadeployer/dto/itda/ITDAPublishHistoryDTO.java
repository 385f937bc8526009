/*
 * Carries no data; @Data generates no getters or setters for it.
 */
package com.drarenor.athena.athenadeployer.dto.itda;

import lombok.Data;

@Data
public class ITDAPublishHistoryDTO {
}
