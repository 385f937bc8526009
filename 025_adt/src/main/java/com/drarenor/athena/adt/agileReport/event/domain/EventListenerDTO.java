/*
 * Lombok-backed carrier holding only the snapshot id for an event listener.
 */
package com.drarenor.athena.adt.agileReport.event.domain;

import lombok.Data;

@Data
public class EventListenerDTO {
  /**
   * 快照id
   */
  private String snapshotId;
}
