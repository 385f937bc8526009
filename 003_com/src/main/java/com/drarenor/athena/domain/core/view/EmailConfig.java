/*
 * Empty Lombok data class; any two instances compare equal and hash alike.
 */
package com.drarenor.athena.domain.core.view;

import lombok.Data;

@Data
public class EmailConfig {
}
