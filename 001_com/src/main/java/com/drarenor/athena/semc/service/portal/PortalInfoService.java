/*
 * Declares the portal service contract on top of the generic create, read, update and delete
 * methods that MyBatis-Plus IService supplies for PortalInfo rows. The added operations cover
 * checking and saving portals, paged and batch work driven by one query request type, and portal
 * authorization saved and read by portal id. They also cover per-user portal use records and web
 * link options with permission checks. Several lookups return a Spring ResponseEntity, so
 * implementations shape the HTTP reply themselves.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.PortalInfoQueryReq;
import com.drarenor.athena.semc.dto.portal.PortalSelectOptionRespDTO;
import com.drarenor.athena.semc.dto.portal.WebLinkPermissionDTO;
import com.drarenor.athena.semc.entity.portal.PortalInfo;
import com.drarenor.athena.semc.entity.portal.PortalInfoUse;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthResp;
import com.drarenor.athena.semc.vo.portal.PortalUserAuthResp;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface PortalInfoService extends IService<PortalInfo> {

    List<PortalInfo> checkPortal(PortalInfo portalInfo);

    Integer savePortal(PortalInfo portalInfo);

    ResultPageBean pageQuery(PortalInfoQueryReq queryReq);

    Integer updateBat(PortalInfoQueryReq updateReq);

    Integer delBat(PortalInfoQueryReq delReq);

    Integer savePortalAuth(PortalInfoAuthReq authReq);

    PortalInfoAuthResp selectByPortalAuth(Long portalId);

    List<PortalUserAuthResp> selectUserPortal();

    ResponseEntity<?> getPortalInfo(PortalInfo portalInfo);

    ResponseEntity<?> getPortalDetail(PortalInfo portalInfo);

    PortalInfo getTempPortal(Long portalTid);

    ResponseEntity<?> checkPortalInfo(PortalInfo portalInfo);

    List<PortalInfo> queryPortalByMenuTempId(List<Long> params);

    PortalInfoUse getUserUsePortal();

    void addUseRecord(Long tid);

    List<PortalSelectOptionRespDTO> queryLinkList();

    /**
     * Takes and returns the same DTO type, so the outcome comes back in that object rather than as
     * a plain flag.
     */
    WebLinkPermissionDTO checkLinkPerm(WebLinkPermissionDTO permissionDto);
}
