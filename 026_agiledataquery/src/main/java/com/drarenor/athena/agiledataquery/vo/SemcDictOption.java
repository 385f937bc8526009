/*
 * Lombok data class with no fields, so it carries no state.
 */
package com.drarenor.athena.agiledataquery.vo;

import lombok.Data;

@Data
public class SemcDictOption {
}
