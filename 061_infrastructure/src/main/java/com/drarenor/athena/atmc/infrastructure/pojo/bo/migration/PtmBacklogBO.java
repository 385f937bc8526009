/*
 * Adds four extra fields to the inherited PtmBacklog columns.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import lombok.Data;

/**
 * Generated equals and hashCode ignore inherited PtmBacklog fields and compare only these four.
 */
@Data
public class PtmBacklogBO extends PtmBacklog {
    private String summary;
    private String historyMessage;
    private String searchMessage;
    private Integer dataChangeRead;
}
