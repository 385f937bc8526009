/*
 * Reuses every field of ApplicationCustomConfig but is stored in the collection
 * sysApplicationCustomConfig; equality also compares the inherited fields.
 */
package com.drarenor.athena.mongodb.domain.appCustomConfig;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@EqualsAndHashCode(callSuper = true)
@Document(collection = "sysApplicationCustomConfig")
public class SysApplicationCustomConfig extends ApplicationCustomConfig {
}
