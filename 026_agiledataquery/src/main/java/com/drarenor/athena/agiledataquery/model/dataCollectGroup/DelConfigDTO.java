package com.drarenor.athena.agiledataquery.model.dataCollectGroup;

import java.util.List;

import lombok.Data;

/**
 * Groups to remove, with what they hold.
 */
@Data
public class DelConfigDTO {

    private String asaCode;

    /**
     * The board group removal reads a null list as empty and then removes nothing.
     */
    private List<String> groupIds;
}
