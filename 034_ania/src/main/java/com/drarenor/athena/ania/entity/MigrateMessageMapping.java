/*
 * Holds one record pairing a message's server id before migration with its new server id; Lombok
 * generates accessors, constructors and a builder.
 */
package com.drarenor.athena.ania.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 消息迁移的旧/新消息id对应表
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MigrateMessageMapping implements Serializable {

    private String fromAccount;

    private String originalMsgidServer;

    private String newMsgidServer;

    /**
     * Boxed Long, so it stays null when unset.
     */
    private Long createTime;
}
