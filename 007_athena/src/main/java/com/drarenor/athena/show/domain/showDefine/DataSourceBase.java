/*
 * Lombok @Data class that declares no fields at all.
 */
package com.drarenor.athena.show.domain.showDefine;

import lombok.Data;

@Data
public class DataSourceBase {
}
