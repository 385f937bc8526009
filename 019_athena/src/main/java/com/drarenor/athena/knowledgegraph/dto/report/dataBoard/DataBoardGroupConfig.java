/*
 * Empty Lombok @Data type; its instances hold no values.
 */
package com.drarenor.athena.knowledgegraph.dto.report.dataBoard;

import lombok.Data;

@Data
public class DataBoardGroupConfig {
}
