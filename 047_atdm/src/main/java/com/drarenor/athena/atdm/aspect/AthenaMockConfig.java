/*
 * Static helpers that decide whether a call should be answered from mock data on the classpath,
 * and that load that data. isNeedMock reads the mock user, tenant and environment from the
 * RemoteProperties bean through BeanTools, so the Spring context must already be captured before
 * it runs. mockQueryResultSet builds a path for each action id and hands it to getMockData, which
 * reads the JSON file and converts it.
 */
package com.drarenor.athena.atdm.aspect;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;

import java.text.MessageFormat;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class AthenaMockConfig {

    private AthenaMockConfig() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isNeedMock(String user, String tenantId) {
        RemoteProperties envProperties = BeanTools.getContext().getBean(RemoteProperties.class);
        String mockUser = StringUtils.isNotEmpty(envProperties.getAthenaMockUser()) ? envProperties.getAthenaMockUser() : "";
        String mockTenantId = StringUtils.isNotEmpty(envProperties.getAthenaMockTenantId()) ? envProperties.getAthenaMockTenantId() : "";
        String mockEnv = StringUtils.isNotEmpty(envProperties.getAthenaMockEnv()) ? envProperties.getAthenaMockEnv() :"";

        // Mocking stays off unless all three properties are set. Even then, the caller's user and
        // tenant must equal the configured ones, and the configured environment must equal
        // MOCK_ENV.
        if( StringUtils.isEmpty(mockUser) || StringUtils.isEmpty(mockTenantId) || StringUtils.isEmpty(mockEnv)){
            return  false;
        }

        if(StringUtils.equals(user,mockUser) && StringUtils.equals(tenantId,mockTenantId) && StringUtils.equals(MOCK_ENV,mockEnv)){
            return true;
        }
        return false;
    }

    private static final String MOCK_ENV = "paas";


    public static QueryResult mockQueryResultSet(DataSourceDTO dataSourceDTO){
        // The action id picks the folder. For example, action id a1 gives
        // mock/queryResult/a1/query.json, while a null DTO or an empty id leaves that path segment
        // empty.
        String resourcePath = MessageFormat.format("mock/queryResult/{0}/query.json", dataSourceDTO != null && StringUtils.isNotEmpty(dataSourceDTO.getActionId())?dataSourceDTO.getActionId():"");
        return (QueryResult) getMockData(resourcePath,QueryResult.class);
    }

    public static Object getMockData(String filePath, Class transClass){
            if(StringUtils.isEmpty(filePath)){
                return  null;
            }
            try {
                Object dataDTO = null;
                String apiMetadataStr = ClassResourceUtil.readFile(filePath);
                JSONObject jsonStr = JSONObject.fromObject(apiMetadataStr);
                // A top-level response key is unwrapped, so a mock file may hold either the bare
                // payload or a payload wrapped under response.
                if(jsonStr.get("response") != null ){
                    dataDTO = JsonUtils.jsonToObject(jsonStr.get("response").toString(), transClass);
                }else{
                    dataDTO = JsonUtils.jsonToObject(jsonStr.toString(), transClass);
                }
                return  dataDTO;
            } catch (Exception e) {
                // Any failure while reading or converting gives null, which MockUserData treats as
                // "no mock" and so runs the real method.
                return  null;
            }

        }


}
