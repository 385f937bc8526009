// A stand-in for the platform's DAP framework: the DW data access object over the program's data source.
package com.drarenor.app.dao;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

public class DWDao {

    private final QueryRunner queryRunner;

    public DWDao(DataSource dataSource) {
        this.queryRunner = new QueryRunner(dataSource);
    }

    public QueryRunner getQueryRunner() {
        return queryRunner;
    }
}
