/*
 * Pairs the old and new data sources; ShardProcessor opens a connection from one of them for
 * double writes.
 */
package com.drarenor.athena.framework.rw.router;

import javax.sql.DataSource;

import lombok.Data;

/**
 * 双数据源
 */
@Data
public class DataSourRouter {
    private DataSource oldDs;
    private DataSource newDs;

    public DataSourRouter(DataSource oldDs, DataSource newDs) {
        this.oldDs = oldDs;
        this.newDs = newDs;
    }
}
