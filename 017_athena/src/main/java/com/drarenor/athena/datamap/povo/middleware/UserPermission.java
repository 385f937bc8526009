/*
 * Lombok @Data class with no fields, so it holds no data.
 */
package com.drarenor.athena.datamap.povo.middleware;

import lombok.Data;

@Data
public class UserPermission {
}
