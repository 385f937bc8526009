/*
 * Lombok @Data class without fields, so any two instances compare equal.
 */
package com.drarenor.athena.uibot.domain;

import lombok.Data;

@Data
public class ReturnFields {
}
