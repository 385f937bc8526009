/*
 * Declares the operations offered to callers. Every method except clearCache takes the acting
 * AuthoredUser first. The operations are tenant data deletion, cache clearing, activity and app
 * access checks, user track reporting, and task type lookup by principal.
 */
package com.drarenor.athena.atmc.http.restful.audc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TaskTypeQueryDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.UserTrackExtendDTO;

import java.util.List;
import java.util.Map;

public interface AudcService {

  /**
   * The result is an untyped map, so callers must know which keys and value types to read.
   */
  Map<String, Object> deleteByTenantId(AuthoredUser authoredUser, String tenantId);

  void clearCache();

  /**
   * Each TypeActivitiesDTO groups activity ids under one category and type for checking.
   */
  List<TypeActivitiesAccessibleDTO> checkAccessActivity(AuthoredUser authoredUser, List<TypeActivitiesDTO> param);

  List<FunctionPermissionDTO> checkUserAppAccess(AuthoredUser authredUser, String appId);

  void reportUserTrack(AuthoredUser authoredUser, List<UserTrackExtendDTO> trackExtendDTOList);

  List<TaskTypeQueryDTO> queryPrincipalTaskType(AuthoredUser authoredUser, List<String> principalIds);
}
