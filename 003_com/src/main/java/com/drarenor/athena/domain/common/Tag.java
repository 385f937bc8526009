/*
 * Empty Lombok data class; any two instances compare equal and hash alike.
 */
package com.drarenor.athena.domain.common;

import lombok.Data;

@Data
public class Tag {
}
