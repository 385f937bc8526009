/*
 * Holds one performer assigned to a backlog, keyed by backlogId and performerId, in a Lombok data
 * holder with generated getters, setters, equals and toString.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

/**
 * BacklogPerformerBO
 */
@Data
public class BacklogPerformerBO {
    private Long backlogId;
    private String performerId;
    private String proxyToken;
    private String title;
    private String comment;
    private String performerName;
}
