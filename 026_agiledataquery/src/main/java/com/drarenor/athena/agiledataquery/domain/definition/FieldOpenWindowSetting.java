/*
 * Maps a column name to an openWindowKey, and Lombok generates accessors and equality.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

@Data
public class FieldOpenWindowSetting {

  private String column;

  private String openWindowKey;
}
