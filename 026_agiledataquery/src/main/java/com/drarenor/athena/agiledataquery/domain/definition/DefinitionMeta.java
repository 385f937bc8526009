/*
 * Wraps a list of PerformerOption entries, and the list is null until set.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import java.util.List;

import lombok.Data;

@Data
public class DefinitionMeta {
  private List<PerformerOption> performerOptions;
}
