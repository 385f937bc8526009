/*
 * Contract for migrating old chat data from an IM message log, either asynchronously (may throw
 * InterruptedException) or synchronously, and for processing one migration mapping.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.MigrateMessageMapping;

public interface IMigrateMessageService {
    /**
     * 迁移chat老数据
     * @param imMessageLog
     */
    void asyncMigrateMessage(ImMessageLog imMessageLog) throws InterruptedException;

    void syncMigrateMessage(ImMessageLog imMessageLog);

    void handleMigrateMessage(MigrateMessageMapping migrateMessageMapping);
}
