/*
 * Declares user permission checks for mobile apps: filtering a list of system ids, building a
 * UserAuthSystemLabelVo from LabelSystemData, and checking MobileDatasourceInfo entries. Both
 * validation methods return a list of Long ids.
 */
package com.drarenor.athena.semc.service.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.vo.common.UserAuthSystemLabelVo;

import java.util.List;

public interface MobileUserAuthService {

    public List<Long> validUserAppAuth(List<Long> userSystemIds);

    public UserAuthSystemLabelVo buildSystemIdApp(List<LabelSystemData> systemIds);

    public List<Long> validPermission(List<MobileDatasourceInfo> datasourceInfos);
}
