/*
 * Lombok @Data class with no fields, so it carries no data.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po;

import lombok.Data;

@Data
public class CloudAppData {
}
