/*
 * Empty Lombok data class; any two instances compare equal and hash alike.
 */
package com.drarenor.athena.config;

import lombok.Data;

@Data
public class HttpActivityConfig {
}
