/*
 * Declares no fields, so Lombok @Data adds only equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.domain;

import lombok.Data;

@Data
public class PersonInCharge {
}
