/*
 * Contract for EOC lookups: the current user's employee number, the tenant's departments, users by
 * department, and the department memberships of an employee or user.
 */
package com.drarenor.athena.semc.proxy.eoc.service;

import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptDTO;
import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptInfoDTO;

import java.util.List;

public interface EocService {

    String getEmpJobNum();

    List<UserDeptDTO> queryTenantDeptList();

    List<UserDeptInfoDTO> queryUserByDeptSidList(List<Long> deptSidList);

    List<UserDeptInfoDTO> queryUserDeptList(String empId);

    List<Long> queryUserDeptSidList(String userId);
}
