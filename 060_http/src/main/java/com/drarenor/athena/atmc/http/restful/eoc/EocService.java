/*
 * Declares the lookups made for organisation data: employees, departments, directors, agents and
 * business units, keyed by user id, employee id or tenant id. Most results come back as typed
 * DTOs, but three department queries return raw json-lib arrays and one business-unit query takes
 * a json-lib object.
 */
package com.drarenor.athena.atmc.http.restful.eoc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocUserDeptDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.BizUnitInfoDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface EocService {

    EocEmployeeDTO getEmployeeByUserId(String userId);

    EocEmployeeDTO getEmployeeByEmpId(String userId);

    List<EocDeptEmployeeDTO> getDepartEmployees(String empId);

    List<EocDutyEmployeeDTO> getDutyEmployees(String dutyId,String userId,String tenantId);

    EocDirectEmployeeDTO getDirectorEmployee(String empId);

    /**
     * Overload of the employee-id version above, which finds the director from a tenant id and a
     * user id instead.
     */
    EocDirectEmployeeDTO getDirectorEmployee(String tenantId, String userId);

    /**
     * Takes no tenant argument, so which tenant is read is left to the implementation, unlike
     * getAllUserByParams, which takes its request fields as a map.
     */
    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByTenant();

    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByParams(Map<String,Object> eocRequestParams);

    EocDirectEmployeeDTO getDirectorEmployeeByUserId(String empId);

    Boolean isDeptDirector(String empId);

    List<EocDeptEmployeeDTO> getDeptDirectorEmployees(String directType);

    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByDirectorId(String directType, Integer level);

    List<EocTenantAllUserDTO.EocUserDTO> getEmployeeInfoByUserId(Collection<String> userIds);

    List<EocDeptEmployeeDTO> getUserByDirectorId(String directorId);

    List<EocDeptDTO.Dept> queryAllDeptAndEmployee();

    /**
     * Returns an untyped json-lib array, so callers read the member fields by key.
     */
    JSONArray queryMembersOfTheDepartment(String deptId);

    JSONArray queryCurrentTenantAllDepartment();

    JSONArray queryUserDepartmentInfo(String userId);

    /**
     * Paired with the next method: each converts one id into the other within the given tenant.
     */
    String getEmpIdByUserId(String userId, String tenant);
    String getUserIdByEmpId(String empId, String tenant);

    /**
     * Single-user agent lookup; getProxyUserBatch below is its batch form, and getProxyTargetUsers
     * takes a source tenant and user instead of a token.
     */
    ProxyUserResp getProxyUser(String userId, String token);

    List<ProxyUserResp> getProxyTargetUsers(String sourceTenant, String sourceUser);

    List<EocUserDTO> getEocUserListByUserId(String userId, String tenantId);

    EocUserDTO getUserLeader(String userId, String tenantId);

    EocUserDTO getDeptLeader(String userId, String tenantId);

    /**
     * Returns a plain string rather than a DTO, as getEocEmpInfo below also does.
     */
    String getEocByTenantAndUser(AuthoredUser authoredUser, String authToken,String tenantId);

    String getEocEmpInfo(String tenant, AuthoredUser authoredUser);

    BizUnitInfoDTO getBizUnitInfo(JSONObject jsonObject);

    TenantBizUnitDTO getCompanyInfoForTenant();

    TenantBizUnitDTO getFactoryInfoForTenant();

    List<EocUserDeptDTO.EocUserDept> getDeptByUserId(String userId, Integer queryDirectorId);

    List<EocEmployeeDTO> getEmployees(List<String> tenantIds, List<String> userIds);

    /**
     * Batch form of getProxyUser: the agents of several users, each naming its user as originalUserId.
     */
    List<ProxyUserResp> getProxyUserBatch(List<String> userIds, String token);
}
