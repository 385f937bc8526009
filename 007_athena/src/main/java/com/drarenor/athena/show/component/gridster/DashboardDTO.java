/*
 * Lombok @Data class that declares no fields and holds no state.
 */
package com.drarenor.athena.show.component.gridster;

import lombok.Data;

@Data
public class DashboardDTO {
}
