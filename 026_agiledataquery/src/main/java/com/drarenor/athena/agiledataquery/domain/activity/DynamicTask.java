/*
 * Empty Lombok data class; having no fields, any two instances compare equal.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class DynamicTask {
}
