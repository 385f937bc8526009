/*
 * Pairs a record id with its closed flag, which is a Boolean and so may be null.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import lombok.Data;

/**
 * BacklogStateBO
 */
@Data
public class BacklogStateBO {
    private Boolean closed;
    private Long id;
}
