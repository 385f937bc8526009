/*
 * Declares no fields, so Lombok @Data adds only equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.domain.application;

import lombok.Data;

@Data
public class EnumData {
}
