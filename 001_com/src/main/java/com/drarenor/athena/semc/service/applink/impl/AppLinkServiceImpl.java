/*
 * Builds the application launcher lists for a logged-in user by merging several sources: tenant
 * applications from IAM, preinstalled applications split into CS, BS and special types, ERP SSO
 * records, third-party web SSO records and, for mobile, mobile SSO records. Each source becomes
 * AppLinkDTO entries whose cloudwebsite holds a ready-to-open URL assembled from stored
 * configuration, the user token, the tenant id and the locale. Several helpers read the user from
 * AppAuthContextHolder, so the public entry points store the given user there before the
 * static-link helpers run. IAM entries pass a per-application authorization check run in parallel
 * on the semcAsyncExecutor pool. The merged lists are then grouped, matched against authorization
 * or common-use records, translated and sorted by name.
 */
package com.drarenor.athena.semc.service.applink.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.BizObjectTypeEnum;
import com.drarenor.athena.semc.common.enums.ErpAppNameEnum;
import com.drarenor.athena.semc.common.enums.MaycurCodeEnum;
import com.drarenor.athena.semc.common.enums.PreinstalledApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.ProtocolTypeEnum;
import com.drarenor.athena.semc.common.enums.SsoSourceTypeEnum;
import com.drarenor.athena.semc.dto.erpsso.AuthorizeDTO;
import com.drarenor.athena.semc.dto.erpsso.ErpSsoSpecialDTO;
import com.drarenor.athena.semc.dto.erpsso.GetSsoUrlReq;
import com.drarenor.athena.semc.dto.erpsso.GetSsoUrlResp;
import com.drarenor.athena.semc.dto.erpsso.PreErpSsoDTO;
import com.drarenor.athena.semc.dto.erpsso.QueryDisplayReq;
import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDto;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.applink.AppLinkGroupDTO;
import com.drarenor.athena.semc.entity.applink.AppLinkListDTO;
import com.drarenor.athena.semc.entity.applink.TenantAppDTO;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.common.BizObjCommonUse;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.MobileSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.mapper.mongo.AppLinkMongoMapper;
import com.drarenor.athena.semc.mapper.portal.PreinstalledApplicationInstanceMapper;
import com.drarenor.athena.semc.mapper.portal.PreinstalledApplicationMapper;
import com.drarenor.athena.semc.proxy.cac.service.CacService;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxy.maycur.MayCurService;
import com.drarenor.athena.semc.proxy.mdc.MdcService;
import com.drarenor.athena.semc.proxy.mdc.model.TenantProductOperationDTO;
import com.drarenor.athena.semc.proxy.trans.service.TranslateService;
import com.drarenor.athena.semc.service.applink.AppLinkService;
import com.drarenor.athena.semc.service.common.IBizObjAuthRelService;
import com.drarenor.athena.semc.service.portal.IPreinstalledApplicationService;
import com.drarenor.athena.semc.service.sso.IErpSsoInfoService;
import com.drarenor.athena.semc.service.sso.IMobileSsoInfoService;
import com.drarenor.athena.semc.service.sso.IThirdSsoInfoService;
import com.drarenor.athena.semc.util.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.vavr.Tuple2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;

/**
 * Every instance field is an injected collaborator or a constant, so the user for a call arrives
 * as an argument or through AppAuthContextHolder rather than being kept on the bean.
 */
@Service
public class AppLinkServiceImpl implements AppLinkService {

    private static final Logger log = LoggerFactory.getLogger(AppLinkServiceImpl.class);

    @Autowired
    private AppLinkMongoMapper appLinkMongoMapper;

    @Resource
    private PreinstalledApplicationInstanceMapper preinstalledApplicationInstanceMapper;
    @Resource
    private IamService iamService;

    @Resource
    private CacService cacService;

    @Resource
    private IPreinstalledApplicationService preinstalledApplicationService;

    @Autowired
    IErpSsoInfoService erpSsoInfoService;

    @Autowired
    IThirdSsoInfoService thirdSsoInfoService;

    @Autowired
    IMobileSsoInfoService mobileSsoInfoService;

    @Resource
    private IBizObjAuthRelService bizObjAuthRelService;

    @Resource
    private TranslateService translateService;

    @Autowired
    PreinstalledApplicationMapper preinstalledApplicationMapper;

    @Autowired
    MayCurService mayCurService;

    @Autowired
    EocService eocService;

    @Autowired
    MdcService mdcService;

    /**
     * Pool that runs the per-application authorization checks in filterBSAppList and the parallel
     * source queries in queryManageListSync and queryMobileManageListSync; each task gets its
     * tenant id or user as a captured argument, and the query helpers store that user into
     * AppAuthContextHolder themselves on the pool thread.
     */
    @Resource(name = "semcAsyncExecutor")
    private Executor asyncTaskExecutor;

    /**
     * Platform code whose presence in an IAM tenant application's platform codes makes
     * queryDefaultGroup copy that application's appToken onto the link; applications without it
     * get no appToken.
     */
    private static final String PLATFORM_CODE_ATHENA_LCDP = "athena-lcdp";

    /**
     * Threshold for the recently used section of queryLinkList: with 9 or fewer links in total the
     * latest list is left unset, and from 10 links upward it is filled from the stored access
     * records.
     */
    public static final int RESENT_COUNT = 9;

    /**
     * sso-login 地址
     */
    private static final String SSO_LOGIN_URL = "%s/sso-login?userToken=%s&dwLang=%s";

    /**
     * Hands the id to the Mongo mapper's access call; queryLinkList later matches the _id of
     * getLatestAccesses entries against AppLinkDTO ids, so the id passed here has to be a link id
     * (the tenant application id for IAM links, the code for static links).
     */
    @Override
    public void accessLink(String appId) {
        appLinkMongoMapper.access(appId);
    }

    /**
     * Builds the default group (authorized IAM links followed by preinstalled links) and the sso
     * group (ERP and third-party links), plus a latest list when there are enough links.
     * queryDefaultGroup and queryPerInstallAppGroup store the user into AppAuthContextHolder
     * before queryStaticAppLinks reads it, so this call order matters.
     */
    @Override
    public AppLinkListDTO queryLinkList(AuthoredUser user) {
        AppLinkListDTO result = new AppLinkListDTO();
        List<AppLinkGroupDTO> appLinkList = Lists.newArrayList();

        //2 查询默认分组
        AppLinkGroupDTO defaultGroup = new AppLinkGroupDTO();
        defaultGroup.setGroupId("default");
        defaultGroup.setGroupName("星源应用");
        // Besides returning the IAM links, this call stores the user into AppAuthContextHolder,
        // which queryStaticAppLinks further down depends on.
        List<AppLinkDTO> iamAppLinkList = queryDefaultGroup(user);
        //2.1 异步多线程查询权限，过滤掉没权限的BS应用
        List<AppLinkDTO> filteredAppLinkList = filterBSAppList(user.getTenantId(), iamAppLinkList);

        //查询预安装应用
        List<AppLinkDTO> preAppLinkList = queryPerInstallAppGroup(user);

        // filteredAppLinkList is either a fresh list from filterBSAppList or, when the tenant id
        // is blank or there are no IAM links, the very list queryDefaultGroup built; appending
        // here is what places the preinstalled links into the default group and into
        // allAppLinkList below.
        filteredAppLinkList.addAll(preAppLinkList);
        defaultGroup.setLinks(filteredAppLinkList);
        appLinkList.add(defaultGroup);

        //3 查询静态单点链接【其他应用】
        AppLinkGroupDTO ssoAppGroup = new AppLinkGroupDTO();
        ssoAppGroup.setGroupId("sso");
        ssoAppGroup.setGroupName("其他应用");
        // Static links come from the ERP and third-party SSO tables; queryStaticAppLinks takes the
        // user from AppAuthContextHolder, which the calls above have already set to this user.
        List<AppLinkDTO> ssoAppLinkList = queryStaticAppLinks();
        ssoAppGroup.setLinks(ssoAppLinkList);
        appLinkList.add(ssoAppGroup);
        result.setAll(appLinkList);

        //查询最近使用
        List<AppLinkDTO> allAppLinkList = Lists.newArrayList();
        allAppLinkList.addAll(filteredAppLinkList);
        allAppLinkList.addAll(ssoAppLinkList);
        // 应用数不超过RESENT_COUNT时，不返回最近使用
        if (allAppLinkList.size() > RESENT_COUNT) {
            // Keyed by AppLinkDTO id; static links come after default ones in allAppLinkList, so
            // when an id repeats the static link is the one kept.
            Map<String, AppLinkDTO> dic = buildAppMap(allAppLinkList);
            // The access records are walked in the order the mapper returns them and that order is
            // kept in latest; records whose _id matches no visible link are skipped, so latest can
            // be shorter than the records fetched.
            List<Map> latestApps = appLinkMongoMapper.getLatestAccesses();
            List<AppLinkDTO> latest = Lists.newArrayList();
            for (Map app : latestApps) {
                if (dic.containsKey(app.get("_id"))) {
                    latest.add(dic.get(app.get("_id")));
                }
            }
            result.setLatest(latest);
        }

        return result;
    }

    /**
     * Same two-group assembly as queryLinkList, returned as a plain group list without the
     * recently used section, so no access records are read.
     */
    @Override
    public List<AppLinkGroupDTO> getAppLinkList(AuthoredUser user) {
        List<AppLinkGroupDTO> appLinkList = Lists.newArrayList();

        //2 查询默认分组
        AppLinkGroupDTO defaultGroup = new AppLinkGroupDTO();
        defaultGroup.setGroupId("default");
        defaultGroup.setGroupName("星源应用");
        List<AppLinkDTO> iamAppLinkList = queryDefaultGroup(user);
        //2.1 异步多线程查询权限，过滤掉没权限的BS应用
        List<AppLinkDTO> filteredAppLinkList = filterBSAppList(user.getTenantId(), iamAppLinkList);

        //查询预安装应用
        List<AppLinkDTO> preAppLinkList = queryPerInstallAppGroup(user);

        filteredAppLinkList.addAll(preAppLinkList);
        defaultGroup.setLinks(filteredAppLinkList);
        appLinkList.add(defaultGroup);

        //3 查询静态单点链接【其他应用】
        AppLinkGroupDTO ssoAppGroup = new AppLinkGroupDTO();
        ssoAppGroup.setGroupId("sso");
        ssoAppGroup.setGroupName("其他应用");
        List<AppLinkDTO> ssoAppLinkList = queryStaticAppLinks();
        ssoAppGroup.setLinks(ssoAppLinkList);
        appLinkList.add(ssoAppGroup);
        return appLinkList;
    }

    /**
     * Returns only the apps enabled for display: every visible link (static, preinstalled,
     * authorized IAM) is indexed by type and primary id, and only those hit by an
     * APPlICATION_MANAGEMENT relation are kept. With no relations the method returns an empty list
     * before touching any link source.
     */
    @Override
    public List<AppLinkDTO> queryDisplayList(AuthoredUser user) {
        List<AppLinkDTO> appList = Lists.newArrayList();
        List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.qryBizObjAuthRel(BizObjectTypeEnum.APPlICATION_MANAGEMENT.getValue());
        if(CollectionUtils.isEmpty(bizObjAuthRelList)){
            return appList;
        }

        List<AppLinkDTO> ssoAppList = queryStaticAppLinks();
        //预安装应用
        List<AppLinkDTO> preAppList = queryPerInstallAppGroup(user);

        //返回默认应用
        List<AppLinkDTO> iamAppLinkList = queryDefaultGroup(user);
        List<AppLinkDTO> filteredAppLinkList = filterBSAppList(user.getTenantId(), iamAppLinkList);
        ssoAppList.addAll(preAppList);
        ssoAppList.addAll(filteredAppLinkList);

        // Groups by the type text, then maps primaryId to the link; Collectors.toMap throws
        // IllegalStateException when two links of one type share a primary id, so primary ids must
        // be unique within a type.
        Map<String, Map<String, AppLinkDTO>> typeAppMap = ssoAppList.stream()
                .collect(Collectors.groupingBy(AppLinkDTO::getType
                        , Collectors.toMap(AppLinkDTO::getPrimaryId, Function.identity())));

        // 去重
        bizObjAuthRelList = bizObjAuthRelList.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(
                () -> new TreeSet<>(Comparator.comparing(BizObjAuthRel::getBizObjSubType)
                    .thenComparing(BizObjAuthRel::getBizObjId))), ArrayList::new));
        // The TreeSet above keeps one relation per (sub type, object id) pair, so an app enabled
        // for several auth ids is listed once. The sub type is turned into the text compared
        // against AppLinkDTO type; a relation whose type has no links at all is skipped.
        bizObjAuthRelList.forEach(x -> {
            // Example: a relation with sub type 3 and object id "42" is resolved as
            // typeAppMap.get("3").get("42"); a missing entry means the app is gone and the
            // relation is ignored.
            Map<String, AppLinkDTO> idMap = typeAppMap.get(String.valueOf(x.getBizObjSubType()));
            if(MapUtils.isNotEmpty(idMap)){
                //如果应用被删除了,就直接去除
                if(idMap.get(x.getBizObjId())==null)
                    return;
                AppLinkDTO appLinkDTO = idMap.get(x.getBizObjId());
                appList.add(appLinkDTO);
            }
        });

        // 翻译应用分组
        for (AppLinkDTO appLinkDTO : appList) {
            // Names are overwritten in place on the DTOs through the cached translation with an
            // empty second argument, and this happens before sorting so the order follows the
            // translated names.
            appLinkDTO.setName(translateService.translateTextCache(appLinkDTO.getName(), ""));
        }

        // Name must be non-null on every link here, as Comparator.comparing has no null handling.
        appList.sort(Comparator.comparing(AppLinkDTO::getName));
        return appList;
    }

    /**
     * Resolves a single ERP entry from the request: WFGP and E10 read an ERP SSO record, T100
     * reads the preinstalled T100 link, and an authorization code is appended when IAM returns
     * one.
     */
    @Override
    public AppLinkDTO queryDisplay(AuthoredUser user, QueryDisplayReq req) throws Exception {
        // 从静态应用中查询
        return queryStaticAppLink(user, req);
    }

    /**
     * Keeps the user's common-use records whose object id belongs to an enabled application
     * relation and whose sub type and id match a visible link, preserving the order of
     * commonUseList. Unlike queryDisplayList, IAM links are not passed through filterBSAppList
     * here, and an empty commonUseList returns before any source is queried.
     */
    @Override
    public List<AppLinkDTO> queryCommonList(List<BizObjCommonUse> commonUseList, AuthoredUser user) {
        List<AppLinkDTO> appList = Lists.newArrayList();
        if(CollectionUtils.isEmpty(commonUseList)){
            return appList;
        }

        List<AppLinkDTO> ssoAppList = queryStaticAppLinks();
        //预安装应用
        List<AppLinkDTO> preAppList = queryPerInstallAppGroup(user);
        //默认应用
        List<AppLinkDTO> iamAppLinkList = queryDefaultGroup(user);
        ssoAppList.addAll(preAppList);
        ssoAppList.addAll(iamAppLinkList);

        //获取启用应用的业务对象
        List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.qryBizObjAuthRel(BizObjectTypeEnum.APPlICATION_MANAGEMENT.getValue());
        // Ids from every enabled relation regardless of sub type; List.contains makes the filter
        // below a linear scan per record.
        List<String> appIdList = bizObjAuthRelList.stream().map(BizObjAuthRel::getBizObjId).collect(Collectors.toList());

        //过滤掉未启用应用的业务对象id
        commonUseList = commonUseList.stream().filter(x -> appIdList.contains(x.getBizObjId()))
                .collect(Collectors.toList());

        Map<String, Map<String, AppLinkDTO>> typeAppMap = ssoAppList.stream()
                .collect(Collectors.groupingBy(AppLinkDTO::getType
                        , Collectors.toMap(AppLinkDTO::getPrimaryId, Function.identity())));

        // Records whose type has no links, or whose id no longer matches a link, are dropped
        // without notice.
        commonUseList.forEach(x -> {
            Map<String, AppLinkDTO> idMap = typeAppMap.get(String.valueOf(x.getBizObjSubType()));
            if(MapUtils.isNotEmpty(idMap)){
                if(idMap.get(String.valueOf(x.getBizObjId()))==null)
                    return;
                AppLinkDTO appLinkDTO = idMap.get(x.getBizObjId());
                appList.add(appLinkDTO);
            }
        });

        // 翻译应用分组
        for (AppLinkDTO appLinkDTO : appList) {
            appLinkDTO.setName(translateService.translateTextCache(appLinkDTO.getName(), ""));

        }
        return appList;
    }

    /**
     * Full management list of static, preinstalled and authorized IAM links, sorted by their
     * untranslated names.
     */
    @Override
    public List<AppLinkDTO> queryManageList(AuthoredUser user) {
        List<AppLinkDTO> ssoAppList = queryStaticAppLinks();
        //预安装应用
        List<AppLinkDTO> preAppList = queryPerInstallAppGroup(user);
        //返回默认应用
        List<AppLinkDTO> iamAppLinkList = queryDefaultGroup(user);
        //过滤掉未启用应用
        List<AppLinkDTO> filteredAppLinkList = filterBSAppList(user.getTenantId(), iamAppLinkList);
        ssoAppList.addAll(preAppList);
        ssoAppList.addAll(filteredAppLinkList);

        ssoAppList.sort(Comparator.comparing(AppLinkDTO::getName));
        return ssoAppList;
    }

    /**
     * Lists the APPlICATION_MANAGEMENT relations of one auth id as stub DTOs carrying only
     * primaryId and type, for callers to match against full links; nothing checks that the apps
     * still exist.
     */
    @Override
    public List<AppLinkDTO> queryAuthorizedList(String authId) {
        List<AppLinkDTO> authAppList = Lists.newArrayList();
        QueryWrapper<BizObjAuthRel> condition = new QueryWrapper<BizObjAuthRel>()
                .eq("biz_obj_type", BizObjectTypeEnum.APPlICATION_MANAGEMENT.getValue())
                .eq("auth_id", authId);
        List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.getBaseMapper().selectList(condition);
        //如果id为空,则直接返回空的应用列表
        if (CollectionUtils.isEmpty(bizObjAuthRelList)) {
            return authAppList;
        } else {
            //组装应用列表
            authAppList = bizObjAuthRelList.stream().map(x -> {
                AppLinkDTO appLinkDTO = new AppLinkDTO();
                appLinkDTO.setPrimaryId(x.getBizObjId());
                appLinkDTO.setType(String.valueOf(x.getBizObjSubType()));
                return appLinkDTO;
            }).collect(Collectors.toList());
        }
        return authAppList;
    }

    /**
     * 异步多线程查询权限，过滤掉没权限的BS应用
     */
    private List<AppLinkDTO> filterBSAppList(String tenantId, List<AppLinkDTO> iamAppLinkList) {
        // 如果没有tenantId或者iamAppLinkList为空，直接返回，不需要过滤
        if (StringUtils.isBlank(tenantId) || CollectionUtils.isEmpty(iamAppLinkList)){
            // Returns the input list itself, not a copy, so a caller appending to the result also
            // appends to its own list.
            return iamAppLinkList;
        }
        // Index by id so tuple results can be mapped back to links; for duplicate ids the first
        // link wins.
        Map<String, AppLinkDTO> iamAppLinkMap = iamAppLinkList.stream().collect(Collectors.toMap(AppLinkDTO::getId, Function.identity(), (a, b) -> a));
        // One future per link, duplicates included; a duplicate id that passes the check adds the
        // same first link a second time.
        CompletableFuture[] completableFutures = new CompletableFuture[iamAppLinkList.size()];
        List<AppLinkDTO> appLinkList = Lists.newArrayList();

        for (int i = 0; i < iamAppLinkList.size(); i++) {
            final int index = i;
            AppLinkDTO x = iamAppLinkList.get(index);
            // Each check runs on asyncTaskExecutor and yields an (appId, authorized) tuple from
            // cacService.verifyAppAuthorizedResult, with the tenant id and the link captured per
            // iteration.
            completableFutures[index] = CompletableFuture.supplyAsync(() -> {
                return cacService.verifyAppAuthorizedResult(tenantId, x.getId());
            }, asyncTaskExecutor);
        }
        // Waits for every check; if any check completed exceptionally, join throws
        // CompletionException out of this method before the loop below runs.
        CompletableFuture.allOf(completableFutures).join();
        // Iterates in the original list order, so authorized links keep the IAM order; a second
        // element of TRUE adds the link, while false or null drops it.
        for (CompletableFuture<Tuple2<String,Boolean>> completableFuture : completableFutures) {
            try {
                Tuple2<String,Boolean> tuple2 = completableFuture.get();
                if(Boolean.TRUE.equals(tuple2._2)){
                    appLinkList.add(iamAppLinkMap.get(tuple2._1));
                }
            } catch (Exception e) {
                // A failure reading one future is logged and only that link is dropped, so the
                // rest of the list is still returned.
                log.error("filterBSAppListEx：{}",e.getMessage(),e);
            }
        }
        return appLinkList;
    }

    /**
     * 查询默认分组
     */
    @Override
    public List<AppLinkDTO> queryDefaultGroup(AuthoredUser user) {
        // Stores the user in AppAuthContextHolder for iamService and for the token read further
        // down, replacing any user the context held before.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        List<AppLinkDTO> iamAppLinkList = Lists.newArrayList();
        // queryTenantApps takes no arguments, so the context set on the line above is the only
        // user information this call receives from here.
        List<TenantAppDTO> allTenantApps = iamService.queryTenantApps();
        for (TenantAppDTO tenantApp : allTenantApps) {
            AppLinkDTO appLink = new AppLinkDTO();
            appLink.setPrimaryId(tenantApp.getId());
            appLink.setType(PreinstalledApplicationTypeEnum.IAM_APPLICATION.getType()); // 设置类型为默认
            appLink.setSystemType(ApplicationTypeEnum.BS_APPLICATION.getType()); // 设置应用子类型为BS
            appLink.setDataSource(ApplicationTypeEnum.IAM_APPLICATION.getType()); // 设置数据来源为IAM
            // Id and code both carry the tenant application id; buildAppMap and filterBSAppList
            // key on that id, and accessLink must be called with it for the latest list to match.
            appLink.setId(tenantApp.getId());
            appLink.setCode(tenantApp.getId());
            appLink.setName(tenantApp.getName());
            appLink.setCloudwebsite(tenantApp.getCloudwebsite());
            appLink.setNeedAuthCodeFlag(Constants.NEED_AUTH_CODE_FLAG_NO);
            // Only applications whose platform codes include athena-lcdp expose their appToken on
            // the link; a null platform code list is treated as not containing it.
            if (tenantApp.getPlatformCodes() != null && tenantApp.getPlatformCodes().contains(PLATFORM_CODE_ATHENA_LCDP)) {
                appLink.setAppToken(tenantApp.getAppToken());
            }
            // Overwrites the cloudwebsite set above with the SSO login form, e.g. base B and token
            // T become B/sso-login?userToken=T, using the token of the user stored at the start of
            // this method.
            appLink.setCloudwebsite(tenantApp.getCloudwebsite() + "/sso-login?userToken=" + AppAuthContextHolder.getContext().getAuthoredUser().getToken());
            iamAppLinkList.add(appLink);
        }
        return iamAppLinkList;

    }

    /**
     * Builds an on-demand SSO URL for a preinstalled application whose code is MAYCUR_CLOUD or
     * MAYCUR_APPROVALS; any other code, a missing application, a missing instance or ext config,
     * or an empty job number returns an empty DTO.
     */
    @Override
    public AppLinkDTO getLinkSsoUrl(AppLinkDTO req) {
        AppLinkDTO appLinkDTO = new AppLinkDTO();
        PreinstalledApplication preinstalled = preinstalledApplicationMapper.selectById(req.getPrimaryId());
        if (null == preinstalled) {
            return appLinkDTO;
        }
        if (MaycurCodeEnum.MAYCUR_CLOUD.getType().equals(preinstalled.getApplicationCode())
                || MaycurCodeEnum.MAYCUR_APPROVALS.getType().equals(preinstalled.getApplicationCode())) {
            // primaryId is parsed as a long for the instance lookup; a non-numeric value throws
            // NumberFormatException here.
            PreinstalledApplicationInstance preinstalledIns =
                    preinstalledApplicationService.getPreINstance(Long.parseLong(req.getPrimaryId()), "", "");
            if (null == preinstalledIns || null == preinstalledIns.getApplicationExtConfig()) {
                return appLinkDTO;
            }
            // callBackUrl, appId and appSecret come from the tenant's instance ext config and are
            // null when a key is absent.
            String callBackUrl = preinstalledIns.getApplicationExtConfig().getString("callBackUrl");
            String appId = preinstalledIns.getApplicationExtConfig().getString("appId");
            String appSecret = preinstalledIns.getApplicationExtConfig().getString("appSecret");
            //获取登录的工號
            String userId = eocService.getEmpJobNum();
            if (StringUtils.isEmpty(userId)) {
                return appLinkDTO;
            }
            // A single timestamp is passed to both the token and the URL calls, so the URL carries
            // the same time the token was computed with.
            long timestamp = System.currentTimeMillis();
            String ssoToken = mayCurService.getSsoToken(userId, appSecret, timestamp);
            String ssoUrl = mayCurService.getHomeSsoUrl(callBackUrl, appId, userId, ssoToken, timestamp);
            appLinkDTO.setCloudwebsite(ssoUrl);
        }
        return appLinkDTO;

    }

    /**
     * Static links plus preinstalled links sorted by name; IAM tenant applications are not part of
     * this list.
     */
    @Override
    public List<AppLinkDTO> querySsoList(AuthoredUser user) {
        List<AppLinkDTO> ssoAppList = queryStaticAppLinks();
        //查询预安装应用
        List<AppLinkDTO> preAppList = queryPerInstallAppGroup(user);
        ssoAppList.addAll(preAppList);
        ssoAppList.sort(Comparator.comparing(AppLinkDTO::getName));
        return ssoAppList;
    }

    /**
     * 查询预安装应用
     */
    @Override
    public List<AppLinkDTO> queryPerInstallAppGroup(AuthoredUser user) {
        // Stores the user so the BS, CS and special builders below can read token, tenant id and
        // user id from AppAuthContextHolder.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        List<AppLinkDTO> preInstallAppLinkList = Lists.newArrayList();
        // Collectors.groupingBy below throws NullPointerException on a null applicationType, so
        // every preinstalled application returned here must have one.
        List<PreinstalledApplication> preInstalledAppList = preinstalledApplicationService.queryPreinstalledAppList(user);
        // 不提供预制应用则直接返回
        if (CollectionUtils.isEmpty(preInstalledAppList)) {
            return preInstallAppLinkList;
        }
        // 对预制应用分组：获取BS、CS、特殊应用
        Map<String, List<PreinstalledApplication>> preinstalledApplicationMap = preInstalledAppList
                .stream().collect(Collectors.groupingBy(PreinstalledApplication::getApplicationType));

        // 非特殊应用：根据应用信息转换为应用
        List<AppLinkDTO> csSsoLinkList = buildCsAppLink(preinstalledApplicationMap);
        // Each builder reads only its own type bucket from preinstalledApplicationMap and returns
        // an empty list when that bucket is missing, so an absent type costs nothing.
        List<AppLinkDTO> bsSsoLinkList = buildBsAppLink(preinstalledApplicationMap);
        // 特殊应用:特殊应用配置要从实例表查出之后传入
        List<AppLinkDTO> t100LinkList = buildSpecialAppLink(user, preinstalledApplicationMap);

        // 合并返回
        preInstallAppLinkList.addAll(csSsoLinkList);
        preInstallAppLinkList.addAll(bsSsoLinkList);
        // Special links (product codes "100" and "06") are appended last, and the whole list is
        // re-sorted by name so the final order does not depend on the source.
        preInstallAppLinkList.addAll(t100LinkList);

        preInstallAppLinkList.sort(Comparator.comparing(AppLinkDTO::getName));
        return preInstallAppLinkList;
    }

    /**
     * 特殊应用：将查到的预制应用、实例转换为应用
     */
    private List<AppLinkDTO> buildSpecialAppLink(AuthoredUser user, Map<String, List<PreinstalledApplication>> preinstalledApplicationMap) {
        // 获取预制应用特殊应用
        List<PreinstalledApplication> specialPreAppList = preinstalledApplicationMap.get(PreinstalledApplicationTypeEnum.SPECIAL_APPLICATION.getValue());
        // No special applications means no instance query is issued, which also keeps the IN
        // clause below from ever being empty.
        if (CollectionUtils.isEmpty(specialPreAppList)) {
            return Lists.newArrayList();
        }

        // 获取预制应用实例，从应用实例获取ip
        List<Long> idList = specialPreAppList.stream().map(PreinstalledApplication::getId).collect(Collectors.toList());
        // Instances are limited to this tenant and to the special application ids collected above.
        QueryWrapper<PreinstalledApplicationInstance> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("preinstalled_application_id", idList);
        queryWrapper.eq("tenant_id", user.getTenantId());
        List<PreinstalledApplicationInstance> applicationInstanceList =
                preinstalledApplicationInstanceMapper.selectList(queryWrapper);
        // 筛选出ApplicationExtConfig不为空的
        applicationInstanceList = applicationInstanceList.stream()
                .filter(x -> ObjectUtils.isNotEmpty(x.getApplicationExtConfig())).collect(Collectors.toList());
        // Maps preinstalled application id to its instance ext config after dropping empty
        // configs; toMap throws when one tenant has two configured instances for the same
        // application, so one per application and tenant is expected.
        Map<Long, JSONObject> id2ConfigMap = applicationInstanceList.stream()
                .collect(Collectors.toMap(PreinstalledApplicationInstance::getPreinstalledApplicationId
                        , PreinstalledApplicationInstance::getApplicationExtConfig));

        // Both parsers scan the same special list and each keeps only its own product code, so a
        // special application with any other product code produces no link.
        List<AppLinkDTO> specialAppLinkList = Lists.newArrayList();
        // 解析T100预制应用
        List<AppLinkDTO> T100AppLinkList = parseT100AppLink(specialPreAppList, id2ConfigMap);
        specialAppLinkList.addAll(T100AppLinkList);

        // 解析TT预制应用
        List<AppLinkDTO> TTLinkAppList = parseTTAppLink(specialPreAppList, id2ConfigMap);
        specialAppLinkList.addAll(TTLinkAppList);

        return specialAppLinkList;
    }

    /**
     * @param specialPreAppList 特殊应用预制应用列表
     * @param id2ConfigMap      预置-配置 map,解析T100的ip
     */
    private List<AppLinkDTO> parseT100AppLink(List<PreinstalledApplication> specialPreAppList, Map<Long, JSONObject> id2ConfigMap) {
        // 过滤出T100
        List<PreinstalledApplication> T100AppList = specialPreAppList.stream()
                .filter((x) -> ("100").equals(x.getProductCode())).collect(Collectors.toList());
        // Product code "100" selects the T100 applications; none found returns an empty list.
        if (CollectionUtils.isEmpty(T100AppList)) {
            return Lists.newArrayList();
        }
        // Each T100 link opens the gdc_azzi000 program through an Arg chain built from the
        // instance ext config, while the application config JSON supplies appToken, the second Arg
        // and a fallback environment.
        List<AppLinkDTO> T100LinkList = T100AppList.stream().map(x -> {
            AppLinkDTO appLinkDTO = new AppLinkDTO();
            appLinkDTO.setProductCode(x.getProductCode());
            appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
            appLinkDTO.setId("WT-" + x.getApplicationName());
            appLinkDTO.setCode(x.getApplicationCode());
            appLinkDTO.setName(x.getApplicationName());
            appLinkDTO.setAppId(x.getAppId());
            appLinkDTO.setType(PreinstalledApplicationTypeEnum.SPECIAL_APPLICATION.getValue());
            appLinkDTO.setSystemType(x.getSystemType());
            appLinkDTO.setDataSource(ApplicationTypeEnum.PRESET_APPLICATION.getType());
            appLinkDTO.setUserBindFlag(x.getUserBindFlag());
            appLinkDTO.setApplicationAppId(x.getAppId());
            appLinkDTO.setProtocolType(x.getProtocolType());
            appLinkDTO.setNeedAuthCodeFlag(x.getNeedAuthCodeFlag());

            // 创建默认对象
            ErpSsoSpecialDTO erpSsoSpecialDTO = Optional.ofNullable(com.alibaba.fastjson.JSONObject
                    .parseObject(x.getApplicationConfig(), ErpSsoSpecialDTO.class)).orElse(new ErpSsoSpecialDTO());
            appLinkDTO.setAppToken(erpSsoSpecialDTO.getAppToken());

            // T100链接地址
            JSONObject jsonObject = id2ConfigMap.get(x.getId());
            // T100协议头
            String protocolHeader = Optional.ofNullable(jsonObject).filter(object -> object.containsKey("protocolHeader"))
                    .map(object -> object.getString("protocolHeader")).orElse("");
            // IP地址
            String ip = Optional.ofNullable(jsonObject).filter(object -> object.containsKey("ip"))
                    .map(object -> object.getString("ip")).orElse("");
            // 公司代码
            String companyCode = Optional.ofNullable(jsonObject).filter(object -> object.containsKey("companyCode"))
                    .map(object -> object.getString("companyCode")).orElse("");
            // 环境
            String environment = Optional.ofNullable(jsonObject).filter(object -> object.containsKey("environment"))
                    .map(object -> object.getString("environment")).orElse(erpSsoSpecialDTO.getEnvironment());
            // A non-blank environment becomes a path segment prefixed with /w, e.g. environment E1
            // gives /wE1; a blank one is dropped from the URL.
            environment = StringUtils.isNotBlank(environment) ? "/w" + environment : "";
            // Example: protocolHeader P, ip I, environment E1, companyCode C01 and config Arg A
            // give PI/wE1/wa/r/app/gdc_azzi000?Arg=C01&Arg=A, then a fixed third Arg and an empty
            // fourth Arg to which the encoded key is appended.
            String linkStr = protocolHeader + ip + environment + "/wa/r/app/gdc_azzi000?Arg=" + companyCode +
                    "&Arg=" + erpSsoSpecialDTO.getArg() + "&Arg=QVRIRU5B&Arg=";

            // Mapped employee id of the current user for this application code, empty when IAM has
            // no mapping.
            String loginUserId = queryVerifyUserId(x.getApplicationCode());
            // The key is the current time as yyyyMMddHHmmss, then the salt constant, then the user
            // id, Base64-encoded from UTF-8 bytes.
            String hashKey = DateUtils.getNowTime("yyyyMMddHHmmss") + "<T100_HASH_SALT>" + loginUserId;
            String encoderHashKey = new String(Base64.getEncoder().encodeToString(hashKey.getBytes(StandardCharsets.UTF_8)));
            // Plus signs are spelled _plus_ so they survive inside the query text, e.g. encoded
            // ab+c becomes ab_plus_c; slash and = are left unchanged.
            encoderHashKey = encoderHashKey.replaceAll("\\+", "_plus_");
            String fullLink = linkStr + encoderHashKey;

            appLinkDTO.setCloudwebsite(fullLink);
            return appLinkDTO;
        }).collect(Collectors.toList());
        return T100LinkList;
    }

    /**
     * 根据应用code查询对应mapping_emp_id
     *
     * @return mapping_emp_id 对应的mapping_emp_id
     */
    private String queryVerifyUserId(String appId) {
        // Empty rather than null when IAM finds no mapping, so callers can concatenate the result
        // directly.
        String empId = iamService.queryMappingEmpId(appId);
        empId = StringUtils.isNotBlank(empId) ? empId : "";
        return empId;
    }

    /**
     * Builds links for special applications with product code "06". Unlike the T100 branch, the
     * protocol header comes from the application config, and the Arg chain carries the config Arg,
     * the platform user id, an encrypted token key, the literal _blank_, the job code and the
     * current locale.
     */
    private List<AppLinkDTO> parseTTAppLink(List<PreinstalledApplication> specialPreAppList, Map<Long, JSONObject> id2ConfigMap) {

        // 过滤出TT
        List<PreinstalledApplication> TTAppList = specialPreAppList.stream()
                .filter((x) -> ("06").equals(x.getProductCode())).collect(Collectors.toList());
        // No empty guard is needed because an empty filter result simply maps to an empty list.
        List<AppLinkDTO> TTLinkAppList = TTAppList.stream().map(x -> {
            AppLinkDTO appLinkDTO = new AppLinkDTO();
            appLinkDTO.setProductCode(x.getProductCode());
            appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
            appLinkDTO.setId("WT-" + x.getApplicationName());
            appLinkDTO.setCode(x.getApplicationCode());
            appLinkDTO.setName(x.getApplicationName());
            appLinkDTO.setAppId(x.getAppId());
            appLinkDTO.setType(PreinstalledApplicationTypeEnum.SPECIAL_APPLICATION.getValue());
            appLinkDTO.setSystemType(x.getSystemType());
            appLinkDTO.setDataSource(ApplicationTypeEnum.PRESET_APPLICATION.getType());
            appLinkDTO.setUserBindFlag(x.getUserBindFlag());
            appLinkDTO.setApplicationAppId(x.getAppId());
            appLinkDTO.setProtocolType(x.getProtocolType());
            appLinkDTO.setNeedAuthCodeFlag(x.getNeedAuthCodeFlag());

            // 创建默认对象
            ErpSsoSpecialDTO erpSsoSpecialDTO = Optional.ofNullable(com.alibaba.fastjson.JSONObject
                    .parseObject(x.getApplicationConfig(), ErpSsoSpecialDTO.class)).orElse(new ErpSsoSpecialDTO());
            appLinkDTO.setAppToken(erpSsoSpecialDTO.getAppToken());

            // TT链接地址
            JSONObject jsonObject = id2ConfigMap.get(x.getId());
            // IP地址
            String ip = Optional.ofNullable(jsonObject).map(object -> object.getString("ip")).orElse("");

            // The token key ties the config systemCode to the mapped employee id;
            // encryptionTokenKey returns null on failure, and string concatenation then writes the
            // text null into the URL.
            String loginUserId = queryVerifyUserId(x.getApplicationCode());
            String tokenKey = encryptionTokenKey(erpSsoSpecialDTO.getSystemCode(), loginUserId);
            // Example: header P, ip I, Arg A, user id u1, token key K, jobCode J and locale zh_CN
            // give PI?Arg=A&Arg=u1&Arg=K&Arg=_blank_&Arg=J&Arg=zh_CN; parseJumpUrl later replaces
            // the &Arg=J part to change the job selection.
            String linkStr = erpSsoSpecialDTO.getProtocolHeader() + ip + "?Arg=" + erpSsoSpecialDTO.getArg() + "&Arg=" +
                    AppAuthContextHolder.getContext().getAuthoredUser().getUserId() +
                    "&Arg=" + tokenKey + "&Arg=_blank_&Arg=" +
                    erpSsoSpecialDTO.getJobCode() + "&Arg=" + LocaleContextHolder.getLocale();
            appLinkDTO.setCloudwebsite(linkStr);
            return appLinkDTO;
        }).collect(Collectors.toList());
        return TTLinkAppList;
    }

    /**
     * Encrypts a JSON object holding System, Account and the current time with Blowfish and
     * returns it Base64-encoded with + spelled _plus_; any exception is logged and null is
     * returned.
     */
    public String encryptionTokenKey(String systemCode, String outerLoginUserId) {
        String base64String = "<BLOWFISH_KEY>";// BlowFish 加密密钥
        String encode = null;
        try {
            com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
            info.put("System", systemCode);
            info.put("Account", outerLoginUserId);
            info.put("Date", DateUtils.getNowTime(null));
            String temp = info.toString();

            // BlowFish 加密
            SecretKeySpec key = null;
            // The key material is the Base64 encoding of the key string's bytes in the platform
            // default charset, so whoever decrypts must derive the key the same way.
            byte[] keyData = Base64Utils.encode(base64String.getBytes());
            key = new SecretKeySpec(keyData, "BlowFish");
            // Cipher.getInstance with only the algorithm name uses the provider's default mode and
            // padding, which for the standard JCE provider is ECB with PKCS5 padding; the
            // plaintext bytes also use the platform default charset.
            Cipher cipher = Cipher.getInstance("BlowFish");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] hasil = cipher.doFinal(temp.getBytes());

            // base64编码
            encode = new String(Base64Utils.encode(hasil));
            // Same _plus_ substitution as the T100 key, so the receiver must turn _plus_ back into
            // + before decoding.
            encode = encode.replaceAll("\\+", "_plus_");
            return encode;
        } catch (Exception e) {
            log.error("encrypt token key occur error", e);
            return null;
        }
    }

    /**
     * Returns the callBackUrl from a preinstalled application's instance ext config, or empty when
     * there is no instance or no config; the value is null when the config lacks that key.
     */
    public String getPreInstanceCallback(Long applicationId) {
        PreinstalledApplicationInstance applicationInstance =
                preinstalledApplicationService.getPreINstance(applicationId, "", "");
        if (null == applicationInstance) {
            return "";
        }
        JSONObject jsonObject = applicationInstance.getApplicationExtConfig();
        String callBackUrl = jsonObject == null ? "" : jsonObject.getString("callBackUrl");
        return callBackUrl;
    }


    /**
     * 非特殊应用：将查到的预制应用、实例转换为应用
     */
    private List<AppLinkDTO> buildBsAppLink(Map<String, List<PreinstalledApplication>> preinstalledApplicationMap) {
        // Every BS application gets casServerUrl, protocolType and appSecret; the remaining fields
        // are filled only by the block matching its protocol (OAuth, CAS or SAML), so any other
        // protocol yields a link with just those three fields.
        List<PreinstalledApplication> bsPreAppList = preinstalledApplicationMap.get(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue());
        if (CollectionUtils.isEmpty(bsPreAppList)) {
            return Lists.newArrayList();
        }
        List<AppLinkDTO> bsSsoLinkList = bsPreAppList.stream().map(x -> {
            AppLinkDTO appLinkDTO = new AppLinkDTO();
            appLinkDTO.setCasServerUrl(x.getCasServerUrl());
            appLinkDTO.setProtocolType(x.getProtocolType());
            appLinkDTO.setAppSecret(x.getAppSecret());

            // 对需要通过callBackUrl调用的每刻应用进行处理
            if (MaycurCodeEnum.MAYCUR_CLOUD.getType().equals(x.getApplicationCode())
                    || MaycurCodeEnum.MAYCUR_APPROVALS.getType().equals(x.getApplicationCode())) {
                appLinkDTO.setIsNeedSsoUrl(1);
                String callBackUrl = getPreInstanceCallback(x.getId());
                appLinkDTO.setCallBackUrl(callBackUrl);
            }

            //OAuth协议预安装应用
            if (ProtocolTypeEnum.OAUTH.getType().equals(x.getProtocolType())) {
                appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
                appLinkDTO.setId("MT-" + x.getApplicationName());
                appLinkDTO.setCode(x.getApplicationCode());
                appLinkDTO.setName(x.getApplicationName());
                appLinkDTO.setAppId(x.getAppId());
                appLinkDTO.setType(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue());
                appLinkDTO.setSystemType(x.getSystemType());
                appLinkDTO.setDataSource(ApplicationTypeEnum.PRESET_APPLICATION.getType());
                appLinkDTO.setUserBindFlag(x.getUserBindFlag());
                appLinkDTO.setApplicationAppId(x.getAppId());

                // 解析配置
                ThirdSsoInfoDto thirdSsoInfoDto =
                        Optional.ofNullable(JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(x.getApplicationConfig())
                                , ThirdSsoInfoDto.class)).orElse(new ThirdSsoInfoDto());
                // appToken and callBackUrl come from the application config JSON, with an empty
                // ThirdSsoInfoDto standing in when the config parses to null.
                appLinkDTO.setAppToken(thirdSsoInfoDto.getAppToken());
                appLinkDTO.setCallBackUrl(thirdSsoInfoDto.getCallBackUrl());
                // needAuthCodeFlag is copied only for AUTO or HAND binding; any other bind flag
                // leaves it unset.
                if (Arrays.asList(Constants.BindFlagEnum.AUTO.getFlag(), Constants.BindFlagEnum.HAND.getFlag()).contains(x.getUserBindFlag())) {
                    appLinkDTO.setNeedAuthCodeFlag(x.getNeedAuthCodeFlag());
                }

                // Example with binding: callback C?x=1, appToken T, tenant t1, code c, appId a and
                // flag 1 give C?x=1&appToken=T&tenantId=t1&appCode=c&appId=a&bindMode=1; a
                // callback without ? uses ? as the separator instead.
                String linkStr;
                // With NO binding the link is callback?userToken=token, and the application named
                // 开发平台 additionally gets &routerLink=/home.
                if (Constants.BindFlagEnum.NO.getFlag().equals(x.getUserBindFlag())) {
                    // 不校验用户绑定
                    linkStr = StringUtils.stripToEmpty(thirdSsoInfoDto.getCallBackUrl())
                            + "?userToken=" + AppAuthContextHolder.getContext().getAuthoredUser().getToken();
                    // 单独处理开发平台
                    if (x.getApplicationName().equals("开发平台")) {
                        linkStr += "&routerLink=/home";
                    }
                } else {
                    // OAuth协议不同网址拼接不同
                    linkStr = StringUtils.stripToEmpty(thirdSsoInfoDto.getCallBackUrl())
                            + (StringUtils.contains(thirdSsoInfoDto.getCallBackUrl(), "?") ? "&" : "?")
                            + "appToken=" + thirdSsoInfoDto.getAppToken()
                            + "&tenantId=" + AppAuthContextHolder.getContext().getAuthoredUser().getTenantId()
                            + "&appCode=" + x.getApplicationCode()
                            + "&appId=" + thirdSsoInfoDto.getAppId()
                            + "&bindMode=" + x.getUserBindFlag();
                }
                appLinkDTO.setCloudwebsite(linkStr);
            }

            //统一登录协议预安装应用
            if (ProtocolTypeEnum.CAS.getType().equals(x.getProtocolType())) {
                appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
                appLinkDTO.setId("MT-" + x.getApplicationName());
                appLinkDTO.setCode(x.getApplicationCode());
                appLinkDTO.setName(x.getApplicationName());
                appLinkDTO.setType(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue());
                appLinkDTO.setApplicationAppId(x.getAppId());

                // 解析配置
                ThirdSsoInfoDto thirdSsoInfoDto =
                        Optional.ofNullable(JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(x.getApplicationConfig())
                                , ThirdSsoInfoDto.class)).orElse(new ThirdSsoInfoDto());
                appLinkDTO.setAppToken(thirdSsoInfoDto.getAppToken());
                appLinkDTO.setCallBackUrl(thirdSsoInfoDto.getCallBackUrl());
                // CAS links open the configured callback directly; unlike OAuth, needAuthCodeFlag
                // is copied whatever the bind flag, and systemType, dataSource and appId are not
                // set.
                appLinkDTO.setNeedAuthCodeFlag(x.getNeedAuthCodeFlag());
                // CAS协议不同网址拼接不同：回调地址
                appLinkDTO.setCloudwebsite(thirdSsoInfoDto.getCallBackUrl());
            }

            //SAML协议预安装应用
            if (ProtocolTypeEnum.SAML.getType().equals(x.getProtocolType())) {
                appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
                appLinkDTO.setId("MT-" + x.getApplicationName());
                appLinkDTO.setCode(x.getApplicationCode());
                appLinkDTO.setName(x.getApplicationName());
                appLinkDTO.setType(PreinstalledApplicationTypeEnum.BS_APPLICATION.getValue());
                appLinkDTO.setSystemType(x.getSystemType());
                appLinkDTO.setDataSource(ApplicationTypeEnum.PRESET_APPLICATION.getType());

                // 解析配置
                ThirdSsoInfoDto thirdSsoInfoDto =
                        Optional.ofNullable(JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(x.getApplicationConfig())
                                , ThirdSsoInfoDto.class)).orElse(new ThirdSsoInfoDto());
                // SAML links also open the callback directly, and set neither appToken nor
                // needAuthCodeFlag nor applicationAppId.
                appLinkDTO.setCallBackUrl(thirdSsoInfoDto.getCallBackUrl());
                // SAML协议不同网址拼接不同：回调地址
                appLinkDTO.setCloudwebsite(thirdSsoInfoDto.getCallBackUrl());
            }
            return appLinkDTO;
        }).collect(Collectors.toList());
        return bsSsoLinkList;
    }

    /**
     * 非特殊应用：将查到的预制应用、实例转换为应用
     */
    private List<AppLinkDTO> buildCsAppLink(Map<String, List<PreinstalledApplication>> preinstalledApplicationMap) {
        // Protocol 1 builds a link from the configured header, client configuration and query
        // parameters; protocol 2 uses the fixed www template filled with the config
        // applicationCode. Any other protocol value produces an empty DTO.
        List<PreinstalledApplication> csPreAppList = preinstalledApplicationMap.get(PreinstalledApplicationTypeEnum.CS_APPLICATION.getValue());
        if (CollectionUtils.isEmpty(csPreAppList)) {
            return Lists.newArrayList();
        }
        // getProtocolType().equals is called directly, so every CS application must have a
        // protocol type set.
        List<AppLinkDTO> csSsoLinkList = csPreAppList.stream().map(x -> {
            AppLinkDTO appLinkDTO = new AppLinkDTO();

            // ERP协议
            if (x.getProtocolType().equals(1)) {
                appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
                appLinkDTO.setId("WT-" + x.getApplicationName());
                appLinkDTO.setCode(x.getApplicationCode());
                appLinkDTO.setName(x.getApplicationName());
                appLinkDTO.setAppId(x.getAppId());
                appLinkDTO.setType(PreinstalledApplicationTypeEnum.CS_APPLICATION.getValue());
                appLinkDTO.setSystemType(x.getSystemType());
                appLinkDTO.setDataSource(ApplicationTypeEnum.PRESET_APPLICATION.getType());
                appLinkDTO.setUserBindFlag(x.getUserBindFlag());
                appLinkDTO.setNeedAuthCodeFlag(x.getNeedAuthCodeFlag());
                // 解析配置
                PreErpSsoDTO preErpSsoDTO = Optional.ofNullable(JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(x.getApplicationConfig())
                        , PreErpSsoDTO.class)).orElse(new PreErpSsoDTO());
                appLinkDTO.setAppToken(preErpSsoDTO.getAppToken());
                // 拼接跳转地址
                StringBuilder linkSb = new StringBuilder();
                // 固定地址
                linkSb.append(StringUtils.stripToEmpty(preErpSsoDTO.getProtocolHeader()))
                        .append(StringUtils.stripToEmpty(preErpSsoDTO.getClientConfiguration()));

                // 仅当获取客户端方式为指定路由时，才拼接“?”作为末尾链接，否则不使用“?”
                if (null != preErpSsoDTO.getGetClientMode() &&
                        (Constants.PRESCRIBED_ROUTE.equals(preErpSsoDTO.getGetClientMode()))) {
                    // The ? separator is added only in PRESCRIBED_ROUTE client mode; in other
                    // modes the parameter text follows the client configuration directly.
                    linkSb.append("?");
                }

                // 拼接参数
                StringBuilder linkParamSb = new StringBuilder();
                // 单点登录协议参数
                linkParamSb.append("appToken").append("=").append(preErpSsoDTO.getAppToken()).append("&");
                // Parameters always begin with appToken and appCode, each ending in &, so the next
                // parameter can be appended without a separator.
                linkParamSb.append("appCode").append("=").append(x.getApplicationCode()).append("&");
                // 单点登录回调地址参数
                if (Constants.BindFlagEnum.NO.getFlag().equals(x.getUserBindFlag()) || StringUtils.isBlank(preErpSsoDTO.getAppId())) {
                    // userToken is sent when binding is NO or the config has no appId, e.g.
                    // appToken=A&appCode=c&userToken=T.
                    linkParamSb.append("userToken").append("=").append(AppAuthContextHolder.getContext().getAuthoredUser().getToken());
                } else {
                    // Otherwise tenantId, the templated callBackUrl, appId and bindMode are sent,
                    // and no user token appears in the link.
                    linkParamSb.append("tenantId").append("=").append(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId()).append("&");
                    linkParamSb.append("callBackUrl").append("=")
                            .append(String.format("http://www.%s.com", preErpSsoDTO.getApplicationCode())).append("&")
                            .append("appId").append("=").append(preErpSsoDTO.getAppId()).append("&")
                            .append("bindMode").append("=").append(x.getUserBindFlag());
                }
                // ERP协议参数(动态参数)
                com.alibaba.fastjson.JSONObject dynamicParameter = JSON.parseObject(preErpSsoDTO.getDynamicParameter());
                // Dynamic parameters are appended as &k=v in the order the parsed JSON object
                // yields them; null keys or values are skipped and values are not URL-encoded.
                Optional.ofNullable(dynamicParameter).ifPresent(
                        param -> param.forEach((k, v) -> {
                            if (null != k && null != v) {
                                linkParamSb.append("&").append(k).append("=").append(v);
                            }
                        })
                );

                String linkParamStr = linkParamSb.toString();
                // 手动加密配置
                if (com.drarenor.athena.semc.common.Constants.ERP_URL_NEEDBASE64.equals(preErpSsoDTO.getParamEncryptionMethod())) {
                    // With ERP_URL_NEEDBASE64 only the parameter string, not the fixed address
                    // part, is Base64-encoded from UTF-8 bytes before being joined to it.
                    linkParamStr = Base64.getEncoder().encodeToString(linkParamStr.getBytes(StandardCharsets.UTF_8));
                }

                // 跳转地址
                String fullLinkStr = linkSb + linkParamStr;
                // Full link is the fixed part followed by the plain or encoded parameter string.
                appLinkDTO.setCloudwebsite(fullLinkStr);
                appLinkDTO.setProtocolType(x.getProtocolType());
                appLinkDTO.setCasServerUrl(x.getCasServerUrl());
                // callBackUrl uses the same www template as the callBackUrl parameter above, so
                // both stay in step.
                appLinkDTO.setCallBackUrl(String.format("http://www.%s.com", preErpSsoDTO.getApplicationCode()));
                appLinkDTO.setApplicationAppId(x.getAppId());
            }

            // 统一登录协议
            if (x.getProtocolType().equals(2)) {
                appLinkDTO.setPrimaryId(String.valueOf(x.getId()));
                appLinkDTO.setId("WT-" + x.getApplicationName());
                appLinkDTO.setCode(x.getApplicationCode());
                appLinkDTO.setName(x.getApplicationName());
                appLinkDTO.setAppId(x.getAppId());
                appLinkDTO.setType(PreinstalledApplicationTypeEnum.CS_APPLICATION.getValue());
                appLinkDTO.setSystemType(x.getSystemType());
                appLinkDTO.setDataSource(ApplicationTypeEnum.PRESET_APPLICATION.getType());
                // 解析配置
                PreErpSsoDTO preErpSsoDTO = Optional.ofNullable(JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(x.getApplicationConfig())
                        , PreErpSsoDTO.class)).orElse(new PreErpSsoDTO());
                appLinkDTO.setAppToken(preErpSsoDTO.getAppToken());
                appLinkDTO.setNeedAuthCodeFlag(x.getNeedAuthCodeFlag());
                // Protocol 2 opens the templated address directly and also uses it as callBackUrl.
                appLinkDTO.setCloudwebsite(String.format("http://www.%s.com", preErpSsoDTO.getApplicationCode()));
                appLinkDTO.setProtocolType(x.getProtocolType());
                appLinkDTO.setCasServerUrl(x.getCasServerUrl());
                appLinkDTO.setApplicationAppId(x.getAppId());
                appLinkDTO.setCallBackUrl(String.format("http://www.%s.com", preErpSsoDTO.getApplicationCode()));
            }
            return appLinkDTO;
        }).collect(Collectors.toList());
        return csSsoLinkList;
    }

    /**
     * 查询静态单点链接【其他应用】
     */
    private List<AppLinkDTO> queryStaticAppLinks() {
        // Relies on a user already stored in AppAuthContextHolder; both helpers store that same
        // user back, so the context is unchanged by this path.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        List<AppLinkDTO> erpSSOList = queryErpSsoInfoAppLinks(user);
        List<AppLinkDTO> thirdSSOList = queryThirdSsoInfoAppLinks(user);
        // ERP links first, then third-party ones; the returned list is the mutable ERP list, which
        // callers rely on when they append more links.
        erpSSOList.addAll(thirdSSOList);
        return erpSSOList;
    }

    /**
     * Resolves the display link for one ERP entry. A companyId dynamic parameter is first
     * translated to the operations company id; then WFGP or E10 (case-insensitive) read an ERP SSO
     * record and T100 takes the preinstalled T100 link, while any other name logs a warning and
     * yields null. A found link gets an authorization code appended.
     */
    private AppLinkDTO queryStaticAppLink(AuthoredUser user, QueryDisplayReq req) throws Exception {
        //1 查询静态单点链接【其他应用】
        AppLinkDTO appLink = null;
        // 转换公司id
        convertCompanyId(user, req);

        //ERP入口查询
        if (ErpAppNameEnum.WFGP.getValue().equalsIgnoreCase(req.getErpAppName())
                || ErpAppNameEnum.E10.getValue().equalsIgnoreCase(req.getErpAppName())) {
            // The request is passed along so the record lookup can use its dynamic parameters;
            // null ends the method before authorization is attempted.
            ErpSsoInfo erpSsoInfo = erpSsoInfoService.erpSsoInfoWithParams(user, req);
            if (null == erpSsoInfo) {
                return null;
            }
            // Built with the same builder as the list entries, so the opening address comes from
            // ext._fullpath.
            appLink = buildAppLinkDTO(
                    erpSsoInfo.getCallBackUrl()
                    , erpSsoInfo.getAppId()
                    , erpSsoInfo.getAppToken()
                    , erpSsoInfo.getId()
                    , erpSsoInfo.getCode()
                    , erpSsoInfo.getName()
                    , null
                    , erpSsoInfo.getExt()
                    , ApplicationTypeEnum.CS_APPLICATION.getType()
                    , erpSsoInfo.getProtocolType()
                    , erpSsoInfo.getCasServerUrl()
                    , erpSsoInfo.getUserBindFlag()
            );

        } else if (ErpAppNameEnum.T100.getValue().equalsIgnoreCase(req.getErpAppName())) {
            //T100入口查询
            appLink = dealT100(user, req);
        } else {
            log.warn("erpAppName not match,erpAppName:{}", req.getErpAppName());
        }

        //4 添加单点授权信息
        addAuthorize(appLink);

        return appLink;
    }


    /**
     * Takes the first preinstalled link with product code 100 and rewrites it with the request's
     * PRID and CompanyId dynamic parameters, keys matched case-insensitively. The link is built
     * fresh for this call, so changing it affects no shared list.
     */
    private AppLinkDTO dealT100(AuthoredUser user, QueryDisplayReq req) {
        List<AppLinkDTO> preAppList = queryPerInstallAppGroup(user);
        // Rebuilds the whole preinstalled list to find one link; only the first T100 application
        // is used even when several exist.
        Optional<AppLinkDTO> appLinkOpt = preAppList.stream().filter(appLinkDTO -> "100".equals(appLinkDTO.getProductCode())).findFirst();
        if (!appLinkOpt.isPresent()) {
            return null;
        }
        AppLinkDTO appLink = appLinkOpt.get();
        Map.Entry<String, String> pridEntry = getDynamicParamValue("PRID", req.getDynamicParams());
        if (null != pridEntry) {
            String prid = pridEntry.getValue();
            // PRID replaces the program name, e.g. ...gdc_azzi000?Arg=C01&... with PRID abc
            // becomes ...gdc_abc?Arg=C01&....
            appLink.setCloudwebsite(dynamicParamsReplace(appLink.getCloudwebsite(), prid, "gdc_", "?Arg="));
        }
        //处理动态参数，针对多公司
        Map.Entry<String, String> companyIdEntry = getDynamicParamValue("CompanyId", req.getDynamicParams());
        if (null != companyIdEntry) {
            String companyId = companyIdEntry.getValue();
            // CompanyId replaces the first Arg value, e.g. ...?Arg=C01&Arg=A... with C02 becomes
            // ...?Arg=C02&Arg=A...; convertCompanyId matches the same key ignoring case, so the
            // value may already be converted.
            appLink.setCloudwebsite(dynamicParamsReplace(appLink.getCloudwebsite(), companyId, "?Arg=", "&Arg="));
        }
        return appLink;
    }

    /**
     * Replaces the text between the first beginStr and the following endStr with replaceStr,
     * keeping both delimiters.
     */
    private String dynamicParamsReplace(String originalStr, String replaceStr, String beginStr, String endStr) {
        log.info("dynamicParamsReplace originalStr:{}, replaceStr:{}", originalStr, replaceStr);
        // Example with beginStr gdc_ and endStr ?Arg=: ...gdc_azzi000?Arg=C01... and abc give
        // ...gdc_abc?Arg=C01...; a beginStr that is absent or at index 0 returns the input
        // unchanged.
        int beginStrIndex = originalStr.indexOf(beginStr);
        if (beginStrIndex > 0) {
            String str1 = originalStr.substring(0, beginStrIndex + beginStr.length());
            String str2 = originalStr.substring(beginStrIndex + beginStr.length() + 1);
            int endStrIndex = str2.indexOf(endStr);
            String str3 = str2.substring(endStrIndex);
            String newStr = str1 + replaceStr + str3;
            log.info("dynamicParamsReplace newStr:{}", newStr);
            return newStr;
        }
        return originalStr;
    }

    /**
     * 转换公司id
     */
    private void convertCompanyId(AuthoredUser user, QueryDisplayReq req) {
        // The key matches case-insensitively, so CompanyId and companyId name the same entry; with
        // no such entry nothing is converted.
        Map.Entry<String, String> entry = getDynamicParamValue("companyId", req.getDynamicParams());
        if (null == entry) {
            return;
        }
        String companyId = entry.getValue();
        // Operations list for this tenant and ERP application name; each item pairs an EOC company
        // id with an operations company id.
        List<TenantProductOperationDTO> tenantProductOperationDTOList =
                mdcService.getTenantProductOperationList(user.getTenantId(), req.getErpAppName());
        if (CollectionUtils.isEmpty(tenantProductOperationDTOList)) {
            return;
        }
        // A company id with no matching item is left as it was.
        Optional<TenantProductOperationDTO> tenantProductOpt = tenantProductOperationDTOList.stream()
                .filter(item -> item.getEocCompanyId().equals(companyId)).findFirst();
        if (tenantProductOpt.isPresent()) {
            // Writes back under the caller's original key, mutating the request map so
            // erpSsoInfoWithParams and dealT100 see the converted id; dynamicParams must therefore
            // be mutable.
            req.getDynamicParams().put(entry.getKey(), tenantProductOpt.get().getOmCompanyId());
        }
    }

    /**
     * Returns the first entry whose key equals key ignoring case, or null when none does;
     * dynamicParams must be non-null.
     */
    private Map.Entry<String, String> getDynamicParamValue(String key, Map<String, String> dynamicParams) {
        Optional<Map.Entry<String, String>> keyOpt = dynamicParams.entrySet().stream()
                .filter(param -> param.getKey().equalsIgnoreCase(key)).findFirst();
        if (!keyOpt.isPresent()) {
            return null;
        }
        return keyOpt.get();
    }

    /**
     * Appends the IAM authorization code, queried with the link's applicationAppId and
     * callBackUrl; a null link or a null authorize result leaves the URL unchanged.
     */
    private void addAuthorize(AppLinkDTO appLink) throws Exception {
        if (appLink == null) {
            return;
        }
        AuthorizeDTO authorizeDTO = iamService.queryAuthorizeInfo(appLink.getApplicationAppId(), appLink.getCallBackUrl());
        if (null == authorizeDTO) {
            return;
        }
        // Example: address B?x=1 with code Z becomes B?x=1&code=Z; the & assumes the address
        // already carries a query part.
        appLink.setCloudwebsite(appLink.getCloudwebsite() + "&code=" + authorizeDTO.getCode());
    }

    /**
     * Shared builder for ERP, third-party and single-entry links. type fills type as text,
     * systemType and dataSource alike; cloudwebsite is ext._fullpath as text, or empty;
     * needAuthCodeFlag is set to yes only for AUTO or HAND binding and left unset otherwise.
     * Example: primaryId 7 becomes "7", and a null primaryId becomes "null".
     */
    @Override
    public AppLinkDTO buildAppLinkDTO(String callBackUrl, String appId, String appToken, Long primaryId, String code,
                                      String name, String desc, Map<String, Object> ext, Integer type, Integer protocolType,
                                      String casServerUrl, Integer userBindFlag) {
        AppLinkDTO appLink = new AppLinkDTO();
        appLink.setPrimaryId(String.valueOf(primaryId));
        // Id equals code, so static links are keyed by code in buildAppMap and in the recently
        // used matching.
        appLink.setId(code);
        appLink.setCode(code);
        appLink.setName(name);
        //应用简介
        appLink.setDesc(desc);
        //用于单点登录
        appLink.setAppToken(appToken);
        //应用参数类型,与工作台类型复用
        appLink.setType(type + "");
        //应用子类型(自研、预制、特殊、移动端)
        appLink.setSystemType(type);
        //应用来源
        appLink.setDataSource(type);
        //打开地址
        appLink.setCloudwebsite(ObjectUtils.isNotEmpty(ext) && ObjectUtils.isNotEmpty(ext.get("_fullpath")) ?
                ext.get("_fullpath").toString() : "");
        //协议类型
        appLink.setProtocolType(protocolType);
        //统一登录地址
        appLink.setCasServerUrl(casServerUrl);
        //应用Appid
        appLink.setApplicationAppId(appId);
        appLink.setCallBackUrl(callBackUrl);
        //用户绑定方式
        appLink.setUserBindFlag(userBindFlag);
        // Arrays.asList(...).contains handles a null userBindFlag by returning false, so a missing
        // flag just leaves needAuthCodeFlag unset.
        if (Arrays.asList(Constants.BindFlagEnum.AUTO.getFlag(), Constants.BindFlagEnum.HAND.getFlag()).contains(userBindFlag)) {
            appLink.setNeedAuthCodeFlag(Constants.NEED_AUTH_CODE_FLAG_YES);
        }
        return appLink;
    }

    /**
     * 构建应用code map
     */
    private Map<String, AppLinkDTO> buildAppMap(List<AppLinkDTO> defaultAppLinkList) {
        Map<String, AppLinkDTO> result = Maps.newHashMap();
        for (AppLinkDTO link : defaultAppLinkList) {
            // A later link replaces an earlier one with the same id.
            result.put(link.getId(), link);
        }
        return result;
    }

    /**
     * ERP单点
     */
    private List<AppLinkDTO> queryErpSsoInfoAppLinks(AuthoredUser user) {
        // Stores the user first; erpSsoInfoWithParams takes no arguments here, so the context is
        // the only user input it gets from this call.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        List<AppLinkDTO> ssoLinkList = Lists.newArrayList();
        //erp单点登录
        List<ErpSsoInfo> erpSsoInfoList = erpSsoInfoService.erpSsoInfoWithParams();
        if (CollectionUtils.isNotEmpty(erpSsoInfoList)) {
            for (ErpSsoInfo erpSsoInfo : erpSsoInfoList) {
                // Every ERP SSO record is typed CS_APPLICATION and carries no description.
                AppLinkDTO appLink = buildAppLinkDTO(erpSsoInfo.getCallBackUrl(), erpSsoInfo.getAppId(),
                        erpSsoInfo.getAppToken(), erpSsoInfo.getId(), erpSsoInfo.getCode(), erpSsoInfo.getName(),
                        null, erpSsoInfo.getExt(), ApplicationTypeEnum.CS_APPLICATION.getType(),
                        erpSsoInfo.getProtocolType(), erpSsoInfo.getCasServerUrl(), erpSsoInfo.getUserBindFlag());
                ssoLinkList.add(appLink);
            }
        }
        return ssoLinkList;
    }

    /**
     * 第三方网页
     */
    private List<AppLinkDTO> queryThirdSsoInfoAppLinks(AuthoredUser user) {
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        List<AppLinkDTO> ssoLinkList = Lists.newArrayList();
        //第三方网页单点登录
        List<ThirdSsoInfoDto> infosThirdPartWeb = thirdSsoInfoService.erpSsoInfoWithParams();
        if (CollectionUtils.isNotEmpty(infosThirdPartWeb)) {
            for (ThirdSsoInfoDto thirdSsoInfo : infosThirdPartWeb) {
                // Third-party records are typed BS_APPLICATION and carry their own description.
                AppLinkDTO appLink = buildAppLinkDTO(thirdSsoInfo.getCallBackUrl(), thirdSsoInfo.getAppId(),
                        thirdSsoInfo.getAppToken(), thirdSsoInfo.getId(), thirdSsoInfo.getCode(), thirdSsoInfo.getName(),
                        thirdSsoInfo.getAppDesc(), thirdSsoInfo.getExt(), ApplicationTypeEnum.BS_APPLICATION.getType(),
                        thirdSsoInfo.getProtocolType(), thirdSsoInfo.getCasServerUrl(), thirdSsoInfo.getUserBindFlag());
                ssoLinkList.add(appLink);
            }
        }
        return ssoLinkList;
    }

    /**
     * 移动端获取单点链接
     */
    private List<AppLinkDTO> queryMobileAppLink(AuthoredUser user) {
        // Mobile links open mobileLinkUrl directly; only systemType is set from the enum, while
        // type and dataSource stay unset, unlike links from buildAppLinkDTO.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        List<AppLinkDTO> appLinkList = Lists.newArrayList();
        // The null argument is passed as is; an empty or null result gives an empty list.
        List<MobileSsoInfo> mobileSsoInfoList = mobileSsoInfoService.queryMobileLinkSsoList(null);
        if (CollectionUtils.isEmpty(mobileSsoInfoList)) {
            return appLinkList;
        }
        for (MobileSsoInfo mobileSsoInfo : mobileSsoInfoList) {
            AppLinkDTO appLink = new AppLinkDTO();
            appLink.setPrimaryId(String.valueOf(mobileSsoInfo.getId()));
            appLink.setId(mobileSsoInfo.getAppCode());
            appLink.setCode(mobileSsoInfo.getAppCode());
            appLink.setName(mobileSsoInfo.getAppName());

            //应用简介
            appLink.setDesc(mobileSsoInfo.getAppDesc());
            //用于单点登录
            appLink.setAppToken(mobileSsoInfo.getAppToken());
            //打开地址
            appLink.setCloudwebsite(mobileSsoInfo.getMobileLinkUrl());
            appLink.setAppId(mobileSsoInfo.getAppId());
            //应用Appid
            appLink.setApplicationAppId(mobileSsoInfo.getAppId());
            appLink.setCallBackUrl(mobileSsoInfo.getCallBackUrl());
            //用户绑定方式
            appLink.setUserBindFlag(mobileSsoInfo.getUserBindFlag());
            appLink.setSystemType(ApplicationTypeEnum.BS_APPLICATION.getType());
            if (Arrays.asList(Constants.BindFlagEnum.AUTO.getFlag(), Constants.BindFlagEnum.HAND.getFlag()).contains(mobileSsoInfo.getUserBindFlag())) {
                appLink.setNeedAuthCodeFlag(Constants.NEED_AUTH_CODE_FLAG_YES);
            }
            appLinkList.add(appLink);
        }
        return appLinkList;
    }

    /**
     * 并发查询应用管理列表
     */
    @Override
    public List<AppLinkDTO> queryManageListSync(AuthoredUser user) {
        // Runs the four source queries in parallel, each task storing the user into the context on
        // its pool thread, then filters the IAM links on the calling thread. Any failure or
        // interruption returns an empty list without logging. Order is ERP, third-party,
        // preinstalled, authorized IAM, and the result is not sorted.
        try {
            CompletableFuture<List<AppLinkDTO>> erpSsoInfo = CompletableFuture.supplyAsync(() -> queryErpSsoInfoAppLinks(user)
                    , asyncTaskExecutor);
            CompletableFuture<List<AppLinkDTO>> queryThirdSsoInfo = CompletableFuture.supplyAsync(() -> queryThirdSsoInfoAppLinks(user)
                    , asyncTaskExecutor);
            CompletableFuture<List<AppLinkDTO>> queryPerInstallApp = CompletableFuture.supplyAsync(() -> queryPerInstallAppGroup(user)
                    , asyncTaskExecutor);
            CompletableFuture<List<AppLinkDTO>> queryDefaultGroup = CompletableFuture.supplyAsync(() -> queryDefaultGroup(user)
                    , asyncTaskExecutor);
            CompletableFuture.allOf(erpSsoInfo, queryThirdSsoInfo, queryPerInstallApp, queryDefaultGroup);
            // Each get blocks until its source finishes, so all four lists are complete before
            // merging.
            List<AppLinkDTO> erpSsoInfoAppList = erpSsoInfo.get();
            List<AppLinkDTO> thirdSsoInfoAppList = queryThirdSsoInfo.get();
            List<AppLinkDTO> preAppList = queryPerInstallApp.get();
            List<AppLinkDTO> iamAppLinkList = queryDefaultGroup.get();
            List<AppLinkDTO> result = new ArrayList<>();
            result.addAll(erpSsoInfoAppList);
            result.addAll(thirdSsoInfoAppList);
            result.addAll(preAppList);
            // Authorization checks start only after queryDefaultGroup has returned, since they
            // need its ids.
            List<AppLinkDTO> filteredAppLinkList = filterBSAppList(user.getTenantId(), iamAppLinkList);
            result.addAll(filteredAppLinkList);
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public List<AppLinkDTO> queryMobileManageListSync(AuthoredUser user) {
        try {
            // Mobile variant: mobile SSO links followed by authorized IAM links; failures are
            // logged and return an empty list.
            CompletableFuture<List<AppLinkDTO>> mobileSsoAppList = CompletableFuture.supplyAsync(() -> queryMobileAppLink(user)
                    , asyncTaskExecutor);
            CompletableFuture<List<AppLinkDTO>> iamAppList = CompletableFuture.supplyAsync(() -> queryDefaultGroup(user)
                    , asyncTaskExecutor);
            CompletableFuture.allOf(mobileSsoAppList, iamAppList);
            List<AppLinkDTO> mobileSsoList = mobileSsoAppList.get();
            List<AppLinkDTO> iamAppLinkList = iamAppList.get();
            List<AppLinkDTO> result = new ArrayList<>(mobileSsoList);
            List<AppLinkDTO> filteredAppLinkList = filterBSAppList(user.getTenantId(), iamAppLinkList);
            result.addAll(filteredAppLinkList);
            return result;
        } catch (Exception e) {
            log.error("query mobile manage list sync error.", e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds the final jump URL for a manual selection; only OAuth links are handled and any other
     * protocol returns null. For non-special links url is a base address (BS) or a JSON object of
     * extra parameters (CS); for special links the product code selects T100 or TT handling.
     */
    @Override
    public String parseJumpUrl(String url, AppLinkDTO appLinkDTO) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        String finalUrl = null;
        if (Objects.equals(ProtocolTypeEnum.OAUTH.getType(), appLinkDTO.getProtocolType())) {
            if (!appLinkDTO.getType().equals(PreinstalledApplicationTypeEnum.SPECIAL_APPLICATION.getValue())) {
                // Example BS: url C, appToken T, tenant t1, code c, appId a, locale zh_CN and flag
                // 1 give C?appToken=T&tenantId=t1&appCode=c&appId=a&curLocale=zh_CN&bindMode=1.
                if (Constants.APP_TYPE_BS.equals(appLinkDTO.getSystemType())) {
                    //如果有两个?,第二个用&拼接
                    finalUrl = url + (url.contains("?") ? "&" : "?")
                            + "appToken=" + appLinkDTO.getAppToken()
                            + "&tenantId=" + user.getTenantId()
                            + "&appCode=" + appLinkDTO.getCode()
                            + "&appId=" + appLinkDTO.getApplicationAppId()
                            // 切换语言后跳转到对应语言
                            + "&curLocale=" + LocaleContextHolder.getLocale()
                            + "&bindMode=" + appLinkDTO.getUserBindFlag();
                }
                if (Constants.APP_TYPE_CS.equals(appLinkDTO.getSystemType())) {
                    //CS应用跳转地址拼接规则(固定的地址加动态参数)-手动选择时跳转地址
                    StringBuilder cloudwebsite = new StringBuilder(appLinkDTO.getCloudwebsite());
                    // Here url holds JSON, e.g. {"k":"v"} appends &k=v to the stored cloudwebsite.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(url);
                    for (String key : jsonObject.keySet()) {
                        Object value = jsonObject.get(key);
                        cloudwebsite.append("&")
                                .append(key)
                                .append("=")
                                .append(value);
                    }
                    finalUrl = cloudwebsite.toString();
                }
            } else if ("100".equals(appLinkDTO.getProductCode())) {
                //T100手动选择参数拼接规则(固定的地址)+Arg=手动选择的公司的companyCode
                finalUrl = appLinkDTO.getCloudwebsite();
                // Re-reads the preinstalled applications to find the T100 one whose id equals this
                // link's primaryId; with none the stored link is returned unchanged.
                List<PreinstalledApplication> preInstalledAppList = preinstalledApplicationService.queryPreinstalledAppList(AppAuthContextHolder.getContext().getAuthoredUser());
                List<PreinstalledApplication> T100AppList = preInstalledAppList.stream()
                        .filter((x1) -> ("100").equals(x1.getProductCode())
                                && appLinkDTO.getPrimaryId().equals(String.valueOf(x1.getId()))).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(T100AppList)) {
                    return finalUrl;
                }
                // url=Arg=azzi000&Arg=Arg的值&Arg=Arg的值&Arg=Arg的值
                if (StringUtils.isBlank(url) || url.split("&").length < 4) {
                    return finalUrl;
                }
                PreinstalledApplicationInstance applicationInstance = preinstalledApplicationService.getPreINstance(T100AppList.get(0).getId(), "", "");
                List<String> paramList = Arrays.asList(url.split("&"));
                String[] argOne = paramList.get(0).split("=");
                // Example: url Arg=abc&Arg=C02&Arg=x&Arg=y on ...gdc_azzi000?Arg=C01&... gives
                // ...gdc_abc?Arg=C02&..., then &Arg=x&Arg=y is appended to the end.
                finalUrl = finalUrl.replace("azzi000", argOne[1]);
                // companyCode为存储的默认的公司
                String companyCode = Optional.ofNullable(applicationInstance.getApplicationExtConfig()).map(object -> object.getString("companyCode")).orElse("");
                // The instance's default companyCode marks the Arg to swap; String.replace changes
                // every occurrence of Arg= plus that code.
                finalUrl = finalUrl.replace("Arg=" + companyCode, paramList.get(1));
                finalUrl = finalUrl + "&" + paramList.get(2) + "&" + paramList.get(3);
            } else if ("06".equals(appLinkDTO.getProductCode())) {
                String cloudwebsite = appLinkDTO.getCloudwebsite();
                List<PreinstalledApplication> preInstalledAppList = preinstalledApplicationService.queryPreinstalledAppList(AppAuthContextHolder.getContext().getAuthoredUser());
                List<PreinstalledApplication> TTAppList = preInstalledAppList.stream()
                        .filter((x1) -> ("06").equals(x1.getProductCode())).collect(Collectors.toList());
                // TT: url is JSON whose pairs become &k=v text replacing the &Arg=jobCode part of
                // the stored link; only the TT application whose id matches primaryId applies, and
                // with no match the result stays null.
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(url);
                StringBuilder arg = new StringBuilder();
                for (String key : jsonObject.keySet()) {
                    Object value = jsonObject.get(key);
                    arg.append("&")
                            .append(key)
                            .append("=")
                            .append(value);
                }
                for (PreinstalledApplication x : TTAppList) {
                    if (appLinkDTO.getPrimaryId().equals(String.valueOf(x.getId()))) {
                        // 创建默认对象
                        ErpSsoSpecialDTO erpSsoSpecialDTO = Optional.ofNullable(com.alibaba.fastjson.JSONObject
                                .parseObject(x.getApplicationConfig(), ErpSsoSpecialDTO.class)).orElse(new ErpSsoSpecialDTO());
                        // Example: stored ...&Arg=J&Arg=zh_CN with url {"Arg":"J2"} gives
                        // ...&Arg=J2&Arg=zh_CN.
                        finalUrl = cloudwebsite.replaceAll("&Arg=" + erpSsoSpecialDTO.getJobCode(), arg.toString());
                    }
                }
            }
        }
        return finalUrl;
    }

    /**
     * Like queryAuthorizedList but without the biz_obj_type condition, so relations of every
     * business object type for the auth id come back as primaryId and type stubs.
     */
    @Override
    public List<AppLinkDTO> queryAllAuthorizedList(String authId) {
        List<AppLinkDTO> authAppList = Lists.newArrayList();
        QueryWrapper<BizObjAuthRel> condition = new QueryWrapper<BizObjAuthRel>()
                .eq("auth_id", authId);
        List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.getBaseMapper().selectList(condition);
        //如果id为空,则直接返回空的应用列表
        if (CollectionUtils.isEmpty(bizObjAuthRelList)) {
            return authAppList;
        } else {
            //组装应用列表
            authAppList = bizObjAuthRelList.stream().map(x -> {
                AppLinkDTO appLinkDTO = new AppLinkDTO();
                appLinkDTO.setPrimaryId(x.getBizObjId());
                appLinkDTO.setType(String.valueOf(x.getBizObjSubType()));
                return appLinkDTO;
            }).collect(Collectors.toList());
        }
        return authAppList;
    }


    /**
     * Only BS application types are served; others get an empty response. The MANUAL source reads
     * an enabled third-party record by app code; any other source finds the preinstalled
     * application by code and reads callBackUrl from its config. ssoLogin true returns an
     * sso-login address, otherwise the plain callback is returned as address.
     */
    @Override
    public GetSsoUrlResp getSsoUrl(GetSsoUrlReq req) {
        GetSsoUrlResp resp = new GetSsoUrlResp();
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        if (!ApplicationTypeEnum.BS_APPLICATION.getType().toString().equals(req.getAppType())) {
            return resp;
        }
        String callBackUrl = "";
        if (StringUtils.isNotEmpty(req.getSsoSourceType())
                && SsoSourceTypeEnum.MANUAL.getValue().equals(req.getSsoSourceType())) {
            // 手动配置
            QueryWrapper<ThirdSsoInfo> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("valid_status", Constants.VALID_STATUS_ENABLE);
            queryWrapper.eq("app_code", req.getSsoAppCode());
            List<ThirdSsoInfo> infos = thirdSsoInfoService.list(queryWrapper);
            if (CollectionUtils.isEmpty(infos)) {
                return resp;
            }
            // Only the first enabled record is used when several share the code.
            ThirdSsoInfo info = infos.get(0);
            callBackUrl = info.getCallBackUrl();
        } else {
            // 预安装应用
            List<PreinstalledApplication> preinstalledAppList =
                    preinstalledApplicationService.queryPreinstalledAppList(AppAuthContextHolder.getContext().getAuthoredUser());
            if (CollectionUtils.isEmpty(preinstalledAppList)) {
                return resp;
            }
            // req.getSsoAppCode() must be non-null here, since equals is called on it.
            PreinstalledApplication preinstalledApp = preinstalledAppList.stream()
                    .filter(x -> req.getSsoAppCode().equals(x.getApplicationCode())).findFirst().orElse(null);
            if (null == preinstalledApp || StringUtils.isEmpty(preinstalledApp.getApplicationConfig())) {
                return resp;
            }
            ThirdSsoInfoDto thirdSsoInfoDto =
                    Optional.ofNullable(JSON.toJavaObject
                            (com.alibaba.fastjson.JSONObject.parseObject(preinstalledApp.getApplicationConfig()),
                                    ThirdSsoInfoDto.class)).orElse(new ThirdSsoInfoDto());
            callBackUrl = thirdSsoInfoDto.getCallBackUrl();
        }
        // 跳转登录
        if (null != req.getSsoLogin() && req.getSsoLogin()) {
            // Example: callback C, token T and locale zh_CN give
            // C/sso-login?userToken=T&dwLang=zh_CN.
            String ssoAddress = String.format(SSO_LOGIN_URL, callBackUrl, user.getToken(), LocaleContextHolder.getLocale());
            resp.setSsoAddress(ssoAddress);
            if (MapUtils.isEmpty(req.getDynamicParams())) {
                return resp;
            }
            // Each dynamic parameter with non-blank key and value adds &k=v in the map's iteration
            // order; blank pairs are skipped.
            Iterator<Map.Entry<String, String>> iterator = req.getDynamicParams().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if(StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)){
                    ssoAddress = ssoAddress + "&" + key + "=" + value;
                    resp.setSsoAddress(ssoAddress);
                }
            }
            return resp;
        }
        resp.setAddress(callBackUrl);
        return resp;
    }

    /**
     * Queries only the source matching dataType (CS, BS, preset, or anything else for IAM
     * applications) and returns the first link whose primaryId equals appPrimaryId, or null;
     * appPrimaryId must be non-null.
     */
    @Override
    public AppLinkDTO queryApplicationByDataType(Integer dataType, String appPrimaryId, AuthoredUser user) {
        List<AppLinkDTO> appLinkDTOList;
        if (ApplicationTypeEnum.CS_APPLICATION.getType().equals(dataType)) {
            //自研CS
            appLinkDTOList = queryErpSsoInfoAppLinks(user);
        } else if (ApplicationTypeEnum.BS_APPLICATION.getType().equals(dataType)) {
            //自研BS
            appLinkDTOList = queryThirdSsoInfoAppLinks(user);
        } else if (ApplicationTypeEnum.PRESET_APPLICATION.getType().equals(dataType)) {
            //预制应用
            appLinkDTOList = queryPerInstallAppGroup(user);
        } else {
            //开发者应用
            appLinkDTOList = queryDefaultGroup(user);
            // Developer applications are kept only if the authorization check passes, the same
            // filter used by the list methods.
            appLinkDTOList = filterBSAppList(user.getTenantId(), appLinkDTOList);
        }
        return appLinkDTOList.stream().filter(x -> appPrimaryId.equals(x.getPrimaryId())).findFirst().orElse(null);
    }
}
