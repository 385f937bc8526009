package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.UserDTO;

/***
 * User gateway service interface class
 */
public interface UserService {

    /***
     * Get the userInfo information of the specified user
     * @param tenantId  Tenant Id
     * @param userId    User ID
     * @return
     */
    public UserDTO query(String tenantId, String userId);

    /***
     * Obtain the employee ID through the system user ID
     * @param tenantId
     * @param userId
     */
    public String getEmpIdByUserId(String tenantId,String userId);

    /***
     * Get user type
     * @param tenantId
     * @param userId
     * @return
     */
    public Integer queryUserType(String tenantId, String userId);

}
