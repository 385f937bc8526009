/*
 * Makes sure each configured data source holds the app_parameter table, running the scripts in
 * AppParamConstants.APP_PARAM_SQLS wherever the table is missing. The work runs once, inside the
 * constructor, so the check is done as soon as the object is built.
 */
package com.drarenor.athena.appparameter.runner;

import com.drarenor.athena.appparameter.constants.AppParamConstants;
import com.drarenor.athena.appparameter.utils.SqlCommand;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class AppParamRunner {

    private static final Log LOGGER = LogFactory.getLog(AppParamRunner.class);

    private final List<DataSource> dataSources;

    public AppParamRunner(List<DataSource> dataSources) {
        this.dataSources = dataSources;
        this.init();
    }

    private void init() {
        // A null or empty list skips the check and only logs.
        if (!CollectionUtils.isEmpty(this.dataSources)) {
            this.dataSources.forEach(dataSource -> {
                // An AppParameterException from either call leaves the constructor, so later data
                // sources are not checked.
                boolean exists = SqlCommand.getInstance().isTableExists(dataSource, "app_parameter");
                if (!exists) {
                    SqlCommand.getInstance().execute(dataSource, AppParamConstants.APP_PARAM_SQLS);
                }
            });
        }
        LOGGER.info("The bean of 'appParamRunner' initialized.");
    }
}
