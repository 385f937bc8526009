/*
 * Declares mobile portal management over MobilePortalInfo: reading a portal by label for normal or
 * trial use, saving, copying, batch update and delete, authorization, previews, recording use,
 * application columns and their order, and building an SSO callback URL. IService adds generic
 * CRUD on MobilePortalInfo only, so the column, preview and type-use records are reached through
 * these dedicated methods.
 */
package com.drarenor.athena.semc.service.mobile;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.mobile.ApplicationColumnReq;
import com.drarenor.athena.semc.dto.mobile.MobileSSOReq;
import com.drarenor.athena.semc.dto.portal.PortalInfoQueryReq;
import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumn;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreview;
import com.drarenor.athena.semc.entity.mobile.MobilePortalTypeUse;
import com.drarenor.athena.semc.vo.mobile.FullBackResp;
import com.drarenor.athena.semc.vo.mobile.MobileAppColumnResp;
import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVO;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoAuthResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoItemResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoResp;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface MobilePortalService extends IService<MobilePortalInfo> {

    /**
     * labelId and isTrial are boxed types, so either can be null when it reaches an
     * implementation.
     */
    MobilePortalInfoResp getPortalInfo(Long labelId, Integer isTrial);

    List<MobilePortalInfoItemResp> selectUserPortal();

    MobilePortalInfoResp getPortalDetail(MobilePortalInfoResp mobilePortalInfoItemResp);

    /**
     * Returns a list of matching portals rather than a boolean, so callers decide what a non-empty
     * result means.
     */
    List<MobilePortalInfo> checkPortal(MobilePortalInfo mobilePortalInfo);

    MobilePortalInfo savePortal(MobilePortalInfo mobilePortalInfo);

    Integer copyPortal(MobilePortalInfo mobilePortalInfo);

    /**
     * pageQuery, updateBat and delBat all take PortalInfoQueryReq; the two batch calls return an
     * Integer.
     */
    ResultPageBean pageQuery(PortalInfoQueryReq req);

    Integer updateBat(PortalInfoQueryReq req);

    Integer delBat(PortalInfoQueryReq req);

    /**
     * Saving authorization takes a PortalInfoAuthReq from the portal package and returns an
     * Integer, while reading it back uses selectByPortalAuth with a portal id.
     */
    Integer savePortalAuth(PortalInfoAuthReq req);

    MobilePortalInfoAuthResp selectByPortalAuth(Long portalId);

    MobilePortalInfoResp getMobilePortalDetail(MobilePortalInfo req);

    MobilePortalPreview previewPortal(MobilePortalInfo mobilePortalInfo);

    MobilePortalInfoResp getPreMobilePortal(Long labelId);

    Boolean saveMobilePortalTypeUse(MobilePortalTypeUse mobilePortalEntity);

    /**
     * Returns a ResponseEntity directly, unlike checkPortal, which returns a list of portals.
     */
    ResponseEntity<?> checkPortalInfo(MobilePortalInfo mobilePortalPreview);

    Boolean addUseRecord(Long labelId);

    void saveApplicationColumn(ApplicationColumnReq req);

    List<MobileAppColumnResp> getApplicationColumnList();

    MobileAppColumnResp getApplicationColumnDetail(MobileApplicatonColumn req);

    List<MobileDatasourceInfoVO> getCustomApplication(List<Long> classificationIds);

    /**
     * Takes only a list of Long ids and no separate positions.
     */
    void setColumnOrder(List<Long> req);

    void delColumn(List<Long> ids);

    FullBackResp getFullCallBackUrl(MobileSSOReq req);

    /**
     * Looks up portal content entries by a list of application ids.
     */
    List<MobilePortalInfoContent> checkContentApp(List<Long> appIds);
}
