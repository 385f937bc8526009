/*
 * Dispatches a data-source query. It parses the JSON strings it is given, reads the action id, and
 * forwards the parsed parameter map to the matching DataSourceService method. The caller's user
 * goes only to the two overdue queries.
 */
package com.drarenor.athena.atmc.datasource.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * DataSourceRegistry
 */
@Component
public class DataSourceRegistry {

    @Lazy
    @Autowired
    private DataSourceService dataSourceService;

    public List executeDataSourceDataQuery(String executeContext, String action, String parameter) {
        // A null parameter becomes an empty JSON object, so the service always receives a non-null
        // map.
        JSONObject queryMap = parameter == null ? new JSONObject() : JSONObject.fromObject(parameter);
        // The user is taken from the authoredUser key of the context; when that key is absent, the
        // literal "{}" is mapped instead.
        AuthoredUser user = JsonUtils.jsonToObject(JSONObject.fromObject(executeContext).optString("authoredUser", "{}"), AuthoredUser.class);
        // A missing actionId matches no case and ends in the default branch.
        String actionId = JSONObject.fromObject(action).optString("actionId");
        switch (actionId) {
            case "getChangeTaskDataSource":
                return dataSourceService.getChangeTaskDataSource(queryMap);
            case "getOverdueTaskDataSource":
                return dataSourceService.getOverdueTaskDataSource(queryMap, user);
            case "getOverdueTaskListDataSource":
                return dataSourceService.getOverdueTaskListDataSource(queryMap, user);
            default:
                // An unrecognised id fails at once with its value in the message; for example,
                // actionId "foo" gives "unknown datasource action: foo".
                throw new IllegalArgumentException("unknown datasource action: " + actionId);
        }
    }
}
