/*
 * Empty Lombok data class; @Data generates only equals, hashCode and toString.
 */
package com.drarenor.athena.kmservice.povo;

import lombok.Data;

@Data
public class EspExecution {
}
