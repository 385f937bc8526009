/*
 * Declares custom mobile application management over MobileDatasourceInfo: paged and detailed
 * queries, status and config updates, batch delete, saving, and lookups that go from the
 * applications of a user to their modules and works through PermissionUserFunctionalDTO.
 */
package com.drarenor.athena.semc.service.mobile;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.mobile.CustomApplicationsListPageReq;
import com.drarenor.athena.semc.dto.mobile.SaveAppcationReq;
import com.drarenor.athena.semc.dto.mobile.UpdateAppcationConfigReq;
import com.drarenor.athena.semc.dto.mobile.UpdateAppcationStatusReq;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import com.drarenor.athena.semc.vo.common.PermissionUserFunctionalDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationModulesDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationSimpleDTO;
import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVO;

import java.util.List;

public interface MobileDatasourceInfoService extends IService<MobileDatasourceInfo> {

    /**
     * Results are MobileDatasourceInfoVO objects wrapped in a PageInfoResp, unlike
     * queryDatasourceInfo, which returns raw entities for a request of the same type.
     */
    PageInfoResp<MobileDatasourceInfoVO> queryCustomApplicationsByPage(CustomApplicationsListPageReq req);

    void updateStatus(UpdateAppcationStatusReq req);

    /**
     * Deletes by a list of ids in one call rather than one id at a time.
     */
    void delApplicationInfo(List<Long> ids);

    MobileDatasourceInfoVO queryCustomApplicationDetail(Long id);

    void saveCustomApplication(SaveAppcationReq req);

    /**
     * Takes the same SaveAppcationReq as saveCustomApplication, so a count can be taken on a
     * request before it is saved.
     */
    Integer countByParam(SaveAppcationReq req);

    List<MobileDatasourceInfo> queryDatasourceInfo(CustomApplicationsListPageReq customApplicationsListPageReq);

    /**
     * Takes no parameter, so no argument names the user whose applications are returned.
     */
    List<UserApplicationSimpleDTO> queryApplicationByUser();

    List<UserApplicationModulesDTO> queryModuleByApplication(PermissionUserFunctionalDTO permissionUserFunctionalDTO);

    /**
     * Takes and returns PermissionUserFunctionalDTO, the same type queryModuleByApplication takes,
     * so its results can be passed back in as input.
     */
    List<PermissionUserFunctionalDTO> queryWorkByApplication(PermissionUserFunctionalDTO permissionUserFunctionalDTO);

    void updateConfig(UpdateAppcationConfigReq req);
}
