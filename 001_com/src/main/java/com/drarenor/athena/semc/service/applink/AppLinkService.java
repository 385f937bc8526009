/*
 * Declares the contract for application links. It covers listing, grouping and filtering links for
 * an AuthoredUser, resolving single-sign-on addresses, and building link DTOs. Most methods take
 * the AuthoredUser and return AppLinkDTO lists. queryAuthorizedList and queryAllAuthorizedList
 * take only a tenant id, and accessLink takes only a token.
 */
package com.drarenor.athena.semc.service.applink;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.erpsso.GetSsoUrlReq;
import com.drarenor.athena.semc.dto.erpsso.GetSsoUrlResp;
import com.drarenor.athena.semc.dto.erpsso.QueryDisplayReq;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.applink.AppLinkGroupDTO;
import com.drarenor.athena.semc.entity.applink.AppLinkListDTO;
import com.drarenor.athena.semc.entity.common.BizObjCommonUse;

import java.util.List;
import java.util.Map;

public interface AppLinkService {

    /**
     * 通过appid和tenantid确定是否有权限访问此url
     * @param token
     */
    void accessLink(String token);

    /**
     * 查询连接列表
     * @param authoredUser
     * @return
     */
    AppLinkListDTO queryLinkList(AuthoredUser authoredUser);

    /**
     * 根据个人安装的应用查询出应用列表。
     * 此操作有应用商店配合。查询个人安转的应用返回应用链接里。
     * 如果安装的应用和应用链接里的应用有交集  则进行权限判断，如果无权限则过滤此应用组。
     * 如果此组无数据，此组不参与返回列表组建。
     * 应用下的应用链接如果超过了三个，则过滤出应用下的应用链接用于最近使用页签。
     * 应用下应用链接不超过两个，则获取是否有常用的应用链接，如果有则获取这些应用链接。
     * 如果常用应用链接不够三个或者没有，则有默认的点击率排行第一的应用链接补齐数据
     * @param authoredUser
     * @return
     */
    List<AppLinkGroupDTO> getAppLinkList(AuthoredUser authoredUser);
    /**
     * 获得常用中显示的数据
     * @param authoredUser
     * @return
     */
    List<AppLinkDTO> queryDisplayList(AuthoredUser authoredUser);

    /**
     * The only method in this interface that declares a checked Exception, so callers must catch
     * it or propagate it.
     */
    AppLinkDTO queryDisplay(AuthoredUser authoredUser, QueryDisplayReq req) throws Exception;


    /**
     * Takes the common-use records as an argument, so the caller supplies that list instead of it
     * being looked up from the user alone.
     */
    List<AppLinkDTO> queryCommonList(List<BizObjCommonUse> bizObjCommonUseList, AuthoredUser authoredUser);

    List<AppLinkDTO> queryManageList(AuthoredUser authoredUser);
    List<AppLinkDTO> queryAuthorizedList(String tenantId);

    List<AppLinkDTO> queryPerInstallAppGroup(AuthoredUser authoredUser);

    List<AppLinkDTO> queryDefaultGroup(AuthoredUser authoredUser);

    /**
     * Takes and returns an AppLinkDTO, so the single-sign-on address comes back on a link object
     * rather than as a bare string.
     */
    AppLinkDTO getLinkSsoUrl(AppLinkDTO linkDTO);

    List<AppLinkDTO> querySsoList(AuthoredUser authoredUser);
    List<AppLinkDTO> queryManageListSync(AuthoredUser authoredUser);

    List<AppLinkDTO> queryMobileManageListSync(AuthoredUser authoredUser);

    /**
     * Receives the raw jump URL together with the link it belongs to, so the returned URL can draw
     * on that link's fields.
     */
    String parseJumpUrl(String jumpUrl,AppLinkDTO appLinkDTO);


    List<AppLinkDTO> queryAllAuthorizedList(String tenantId);

    /**
     * Assembles an AppLinkDTO from twelve separate values. The Long, Integer and Map parameters
     * are reference types, so callers may pass null for any of them.
     */
    AppLinkDTO buildAppLinkDTO(String linkId, String linkName, String linkCode, Long groupID,
                           String linkIcon, String linkUrl, String linkClass,
                           Map<String, Object> info, Integer order, Integer deleted,
                           String appId, Integer isSSO);

    GetSsoUrlResp getSsoUrl(GetSsoUrlReq getSsoUrlReq);

    AppLinkDTO queryApplicationByDataType(Integer dataType, String appId, AuthoredUser authoredUser);
}
