/*
 * Declares lookups against an organization service: employees, departments, directors, proxy
 * users, business units and tenant-wide user lists. Identity comes as user ids or employee ids,
 * and getEmpIdByUserId and getUserIdByEmpId convert between them. Many methods take a tenant id,
 * while some, such as getAllUserByTenant, queryCurrentTenantAllDepartment and the company and
 * factory queries, take none. Results mix typed DTOs with raw JSONArray values.
 */
package com.drarenor.athena.agiledataecho.proxy.eoc;

import com.drarenor.athena.agiledataecho.domain.BizUnitInfoDTO;
import com.drarenor.athena.agiledataecho.domain.EocDeptDTO;
import com.drarenor.athena.agiledataecho.domain.EocDeptEmployeeDTO;
import com.drarenor.athena.agiledataecho.domain.EocDirectEmployeeDTO;
import com.drarenor.athena.agiledataecho.domain.EocDutyEmployeeDTO;
import com.drarenor.athena.agiledataecho.domain.EocEmployeeDTO;
import com.drarenor.athena.agiledataecho.domain.EocTenantAllUserDTO;
import com.drarenor.athena.agiledataecho.domain.EocUserDTO;
import com.drarenor.athena.agiledataecho.domain.EocUserDeptDTO;
import com.drarenor.athena.agiledataecho.domain.ProxyUserResp;
import com.drarenor.athena.agiledataecho.domain.TenantBizUnitDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 名称：EocService
 */
public interface EocService {

    EocEmployeeDTO getEmployeeByUserId(String userId);


    EocEmployeeDTO getEmployeeByEmpId(String empId);


    List<EocDeptEmployeeDTO> getDepartEmployees(String deptId);


    List<EocDutyEmployeeDTO> getDutyEmployees(String duty, String tenantId, String deptId);


    /**
     * First of two overloads with this name; it takes a single id, while the next takes an
     * employee id plus a tenant id.
     */
    EocDirectEmployeeDTO getDirectorEmployee(String freeUserId);


    EocDirectEmployeeDTO getDirectorEmployee(String empId, String tenantId);


    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByTenant();


    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByParams(Map<String, Object> params);


    EocDirectEmployeeDTO getDirectorEmployeeByUserId(String userId);

    /**
     * The boxed Boolean return type can hold null, so unboxing it without a check can throw
     * NullPointerException.
     */
    Boolean isDeptDirector(String userId);

    List<EocDeptEmployeeDTO> getDeptDirectorEmployees(String tenantId);

    /**
     * isDeputy is a boxed Integer, so it may be passed as null; its accepted values are not
     * defined by this signature.
     */
    List<EocTenantAllUserDTO.EocUserDTO> getAllUserByDirectorId(String tenantId, Integer isDeputy);


    /**
     * Accepts any Collection of ids, so either a List or a Set can be passed.
     */
    List<EocTenantAllUserDTO.EocUserDTO> getEmployeeInfoByUserId(Collection<String> intentNodeIdList);

    List<EocDeptEmployeeDTO> getUserByDirectorId(String tenantId);

    List<EocDeptDTO.Dept> queryAllDeptAndEmployee();

    /**
     * This query and the next two return net.sf.json JSONArray values rather than DTOs, so callers
     * read fields by key.
     */
    JSONArray queryMembersOfTheDepartment(String deptId);

    JSONArray queryCurrentTenantAllDepartment();

    JSONArray queryUserDepartmentInfo(String userId);

    String getEmpIdByUserId(String userId, String tenantId);

    String getUserIdByEmpId(String empId, String tenantId);

    ProxyUserResp getProxyUser(String userId, String tenantId);

    List<ProxyUserResp> getProxyTargetUsers(String userId, String tenantId);

    /**
     * 使用员工信息作为参数 获取组织相关信息
     * @param userId
     * @param tenantId
     * @return
     */
    List<EocUserDTO> getEocUserListByUserId(String userId, String tenantId);
    /**
     * 获取用户领导信息
     * @param userId
     * @param tenantId
     * @return
     */
    EocUserDTO getUserLeader(String userId, String tenantId);
    /**
     * 获取部门领导信息
     * @param deptId
     * @param tenantId
     * @return
     */
    EocUserDTO getDeptLeader(String deptId, String tenantId);

    String getEocByTenantAndUser(AuthoredUser user, String tenantId, String empId);

    String getEocEmpInfo(String empId, AuthoredUser user);

    /**
     * Takes its query parameters as a raw JSONObject rather than a typed request.
     */
    BizUnitInfoDTO getBizUnitInfo(JSONObject param);

    TenantBizUnitDTO getCompanyInfoForTenant();

    TenantBizUnitDTO getFactoryInfoForTenant();

    List<EocUserDeptDTO.EocUserDept> getDeptByUserId(String userId, Integer showAll);

    List<EocEmployeeDTO> getEmployees(List<String> empIds, List<String> deptIds);

    /**
     * Batch form of getProxyUser, taking a list of target user ids under one tenant and returning
     * a list of results.
     */
    List<ProxyUserResp> getProxyUserBatch(List<String> targetUserIdList, String tenantId);
}
