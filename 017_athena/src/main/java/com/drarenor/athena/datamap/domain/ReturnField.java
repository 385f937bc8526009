/*
 * Lombok data class that declares no fields of its own.
 */
package com.drarenor.athena.datamap.domain;

import lombok.Data;

@Data
public class ReturnField {
}
