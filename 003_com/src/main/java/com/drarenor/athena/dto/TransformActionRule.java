/*
 * Empty Lombok data class; it declares no fields.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class TransformActionRule {
}
