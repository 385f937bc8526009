package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ESP service api.
 */
public interface ESPService {
    /**
     * execute esp dataFetch action to request ESP server.
     *
     * @param context: for authentication
     * @param action:query action
     * @param parameter:         the input parameter
     * @return queried data.
     */
    HashMap<String, Object> query(ExecuteContext context, Action action, Map<String, Object> parameter);


    /**
     * execute esp dataExecute action to request ESP server.
     *
     * @param context: for authentication
     * @param action:execute action
     * @return returned data.
     */
    HashMap<String, Object> execute(SubmitExecuteContext context, Action action);

    /**
     * get the apiName version, and return apiName:version,apiName:version, eg, api1:1.0.0,api2:1.0.0.
     *
     * @param apiName
     * @return
     */
    String getApiMetadataInvokeType(String apiName);

    /**
     * 专用于多平台场景，根据平台的endpoint地址，进行接口调用
     * @param context
     * @param apiName
     * @param parameter
     * @param pageInfo
     * @param extParas
     * @param search
     * @return
     */
    HashMap<String, Object> queryByApiName(ExecuteContext context, String apiName, Map<String, Object> parameter, PageInfo pageInfo, List<Map> extParas, List<Map> search);

    /**
     * 保存用的接口
     * @param context
     * @param action
     * @return
     */
    HashMap<String, Object> executeReturnAll(SubmitExecuteContext context, Action action);

    /**
     * 获取引用的dig包
     * @param apiName
     * @param version
     * @return 返回的是引用的digz包
     */
    String getTenantProductList(String apiName, String version);
}
