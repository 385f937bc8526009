package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

/***
 * The gateway interface class to which the exception notification service call is made to implement the exception notification logic
 */
public interface ApiErrorInfoService {
    /***
     * Condition insert data
     * @param reqId Request ID
     * @param requestWorkItem To be inserted as data
     */
    void insertRequestWorkItem(String reqId, Map<String, Object> requestWorkItem);

    /***
     * Update data
     * @param reqId Request ID
     * @param dataObj Data to be updated
     */
    void updateDataStatus(String reqId, Map<String, Object> dataObj);

    /***
     * Query data based on the submitted id
     * @param reqId Request ID
     * @return
     */
    Map<String, Object> queryDataByReqId(String reqId,String product);

    /***
     * Mail notification
     * @param functionNames The method id of the failed service call
     * @param tenantId Tenant Id
     * @param userId  User ID
     * @param message Failed message text
     */
    void sendApiErrorInfo(List<Object> functionNames, Long tenantId, Long userId, String message);

    /*** call back*/
    void callBackApiErrorInfo(AuthoredUser user, String message,String target);
}
