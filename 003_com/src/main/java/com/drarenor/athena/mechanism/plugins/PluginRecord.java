package com.drarenor.athena.mechanism.plugins;

import lombok.Data;

/**
 * Lombok data class with no fields, so its instances carry nothing.
 */
@Data
public class PluginRecord {
}
