/*
 * Decides which mobile applications and system labels the current user may open. validUserAppAuth
 * loads the requested application rows through the mapper. Rows that are not
 * DRARENOR_NOT_ATHENA_APPLICATION pass straight through, and the rest go to validPermission.
 * validPermission checks each row against the user's IAM application and module list, then runs
 * one asynchronous functional-permission query per distinct IAM application for rows that carry a
 * work id. buildSystemIdApp narrows label data to virtual ATHENA_APP work entries, calls
 * validUserAppAuth on their work codes, and splits the system ids into permitted and not
 * permitted.
 */
package com.drarenor.athena.semc.service.mobile.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.VirtualApplicationEnum;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.mapper.mobile.MobileDatasourceInfoMapper;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.mobile.MobileUserAuthService;
import com.drarenor.athena.semc.vo.common.PermissionUserFunctionalDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationModulesSimpleDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationSimpleDTO;
import com.drarenor.athena.semc.vo.common.UserAuthSystemLabelVo;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * User Auth Service 实现层
 */
@Service
public class MobileUserAuthServiceImpl implements MobileUserAuthService {

    private static final Logger log = LoggerFactory.getLogger(MobileUserAuthServiceImpl.class);

    @Resource
    private MobileDatasourceInfoMapper mobileCustomApplicationMapper;
    @Resource
    private IamService iamService;
    @Resource(name = "semcAsyncExecutor")
    private Executor asyncTaskExecutor;

    /**
     * 校验用户是否有权限
     *
     * @param customApplicationIdList 自定义应用的id集合
     * @return 有权限的应用id集合
     */
    @Override
    public List<Long> validUserAppAuth(List<Long> customApplicationIdList) {
        // 入参信息非空校验
        if (CollectionUtils.isEmpty(customApplicationIdList)) {
            // An empty or null id list returns a new empty list without touching the database.
            return Lists.newArrayList();
        }

        // 查询所有的应用
        List<MobileDatasourceInfo> mobileDatasourceInfoList = mobileCustomApplicationMapper.selectBatchIds(customApplicationIdList);
        if (CollectionUtils.isEmpty(mobileDatasourceInfoList)) {
            return Lists.newArrayList();
        }

        // 自定义类型皆有权限，不用校验
        List<Long> mobileAppIdList = mobileDatasourceInfoList.stream()
                .filter(x -> !Constants.MobileDataSourceTye.DRARENOR_NOT_ATHENA_APPLICATION.getValue().equals(x.getType()))
                .map(MobileDatasourceInfo::getId)
                .collect(Collectors.toList());

        // 已绑定的数字王应用需要校验权限
        List<MobileDatasourceInfo> notAthenaAppList = mobileDatasourceInfoList.stream()
                .filter(x -> Constants.MobileDataSourceTye.DRARENOR_NOT_ATHENA_APPLICATION.getValue().equals(x.getType()))
                .collect(Collectors.toList());

        // 存在数字王应用，再校验权限
        if (CollectionUtils.isNotEmpty(notAthenaAppList)) {
            // Only DRARENOR_NOT_ATHENA_APPLICATION records go through IAM; ids of all other types
            // are returned without a check.
            List<Long> withPermissionList = validPermission(notAthenaAppList);
            mobileAppIdList.addAll(withPermissionList);
        }

        // Unchecked ids come first in database order, then the permitted checked ones. Example:
        // ids [1,2,3] where 1 is a custom type and 2 and 3 need IAM, with only 3 allowed, return
        // [1,3].
        return mobileAppIdList;
    }

    /**
     * 对于systemId，必须要有虚拟应用 &&
     * 对于systemApp来说，应用是否有权限，是否被删除，要单独查一遍；
     */
    @Override
    public UserAuthSystemLabelVo buildSystemIdApp(List<LabelSystemData> systemDataList) {
        UserAuthSystemLabelVo authSystemLabelVo = new UserAuthSystemLabelVo();
        List<Long> noPermSystemIdList = Lists.newArrayList();
        List<Long> permSystemIdList = Lists.newArrayList();
        // Both lists are set before any early return, so the caller always gets non-null lists
        // even when nothing qualifies.
        authSystemLabelVo.setNoPermSystemIdList(noPermSystemIdList);
        authSystemLabelVo.setPermSystemIdList(permSystemIdList);

        // 入参校验
        if (CollectionUtils.isEmpty(systemDataList)) {
            return authSystemLabelVo;
        }

        // 虚拟应用，且虚拟应用类型为app才能校验权限
        List<LabelSystemData> systemDataAppList = systemDataList.stream()
                .filter(x -> ApplicationTypeEnum.VIRTUAL_APPLICATION.getType().equals(x.getDataType())
                        && VirtualApplicationEnum.ATHENA_APP.getPrimaryId().equals(x.getAppCode())
                        && Constants.DataCategoryEnum.CATEGORY_WORK.getVal().equals(x.getDataCategory()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(systemDataAppList)) {
            return authSystemLabelVo;
        }

        // 获取应用id
        List<String> dataSourceIdList = systemDataAppList.stream().map(LabelSystemData::getWorkCode).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(dataSourceIdList)) {
            return authSystemLabelVo;
        }

        // 1.获取有权限的应用
        List<Long> customApplicationIdList = dataSourceIdList.stream().map(Long::parseLong).collect(Collectors.toList());
        List<Long> applicationIdList = validUserAppAuth(customApplicationIdList);
        if (CollectionUtils.isEmpty(applicationIdList)) {
            // When no application is permitted, every filtered system id is marked unpermitted and
            // the permitted list stays the empty list set above.
            noPermSystemIdList = systemDataAppList.stream().map(LabelSystemData::getSystemId).collect(Collectors.toList());
            authSystemLabelVo.setNoPermSystemIdList(noPermSystemIdList);
            return authSystemLabelVo;
        }

        // 2.设置无权限systemId
        noPermSystemIdList = systemDataAppList.stream()
                .filter(x ->!applicationIdList.contains(Long.parseLong(x.getWorkCode())) )
                .map(LabelSystemData::getSystemId).collect(Collectors.toList());
        authSystemLabelVo.setNoPermSystemIdList(noPermSystemIdList);

        // 3.设置有权限systemId
        permSystemIdList = systemDataAppList.stream()
                .filter(x -> applicationIdList.contains(Long.parseLong(x.getWorkCode())))
                .map(LabelSystemData::getSystemId).collect(Collectors.toList());
        authSystemLabelVo.setPermSystemIdList(permSystemIdList);

        return authSystemLabelVo;
    }

    /**
     * 校验应用权限
     *
     * @param mobileAppList 移动端的应用集合
     * @return 有权限的应用id集合
     */
    @Override
    public List<Long> validPermission(List<MobileDatasourceInfo> mobileAppList) {
        List<Long> withPermissionList = Lists.newArrayList();
        List<MobileDatasourceInfo> hasWorkList = Lists.newArrayList();
        // 查询iam应用列表
        List<UserApplicationSimpleDTO> userApplicationList = iamService.queryUserApplicationSimple(true, true, true);

        for (MobileDatasourceInfo mobileDatasourceInfo : mobileAppList) {
            // 判断是否是mayCur应用，默认有权限
            if (ObjectUtils.isNotEmpty(mobileDatasourceInfo.getSpecialSign())
                    && mobileDatasourceInfo.getSpecialSign().equals(Constants.SpecialSignEnum.MAYCUR.getFlag())) {
                withPermissionList.add(mobileDatasourceInfo.getId());
                continue;
            }
            // 应用或模块不存在，跳过
            if (StringUtils.isEmpty(mobileDatasourceInfo.getIamApplicationId())
                    || StringUtils.isEmpty(mobileDatasourceInfo.getIamModuleId())
                    || CollectionUtils.isEmpty(userApplicationList)) {
                // Rows lacking an IAM application or module id, or any row when IAM returned no
                // applications, are treated as unpermitted.
                continue;
            }

            // 根据applicationId获取对应的应用信息, 判断是否获取到应用信息
            Map<String, UserApplicationSimpleDTO> userApplicationMap = userApplicationList.stream()
                    .collect(Collectors.toMap(UserApplicationSimpleDTO::getId, Function.identity()));
            UserApplicationSimpleDTO userApplication = userApplicationMap.get(mobileDatasourceInfo.getIamApplicationId());
            if (ObjectUtils.isEmpty(userApplication)) {
                continue;
            }

            // 判断应用内是否有对应的模块
            List<UserApplicationModulesSimpleDTO> enabledModuleList = userApplication.getEnabledModules();
            Map<String, UserApplicationModulesSimpleDTO> userApplicationModulesMap =
                    enabledModuleList.stream().collect(Collectors.toMap(UserApplicationModulesSimpleDTO::getId, Function.identity(), (a, b) -> a));
            if (!userApplicationModulesMap.containsKey(mobileDatasourceInfo.getIamModuleId())) {
                continue;
            }

            // 有工作id的数据需要再校验作业权限
            if (StringUtils.isNotEmpty(mobileDatasourceInfo.getIamWorkId())) {
                hasWorkList.add(mobileDatasourceInfo);
            } else {
                // 其他的都表示有权限
                withPermissionList.add(mobileDatasourceInfo.getId());
            }
        }

        // 对移动端的应用列表进行权限鉴权筛选
        if (CollectionUtils.isNotEmpty(hasWorkList)) {
            // Distinct application ids mean one IAM functional query per application, however many
            // rows share it.
            List<String> applicationIdList = hasWorkList.stream().map(MobileDatasourceInfo::getIamApplicationId).distinct().collect(Collectors.toList());
            HashMap<String, CompletableFuture<List<PermissionUserFunctionalDTO>>> applicationIdFutureMap = Maps.newHashMap(Maps.newHashMapWithExpectedSize(applicationIdList.size()));
            // The user is read once on the calling thread and passed into each task, so the tasks
            // do not read the context themselves.
            AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
            applicationIdList.forEach(x -> {

                CompletableFuture<List<PermissionUserFunctionalDTO>> future = CompletableFuture.supplyAsync(() -> {
                    // The query target has the form "drn:iam:app:<applicationId>".
                    String target = "drn:iam:app:" + x;
                    return iamService.queryUserFunctional(target, authoredUser);
                }, asyncTaskExecutor);
                applicationIdFutureMap.put(x, future);
            });
            Collection<CompletableFuture<List<PermissionUserFunctionalDTO>>> values = applicationIdFutureMap.values();
            CompletableFuture.allOf(values.toArray(new CompletableFuture[values.size()]));
            HashMap<String, List<PermissionUserFunctionalDTO>> applicationIdMap = Maps.newHashMap();
            // 汇总各应用的查询结果
            applicationIdFutureMap.forEach((k, v) -> {
                try {
                    // get() blocks until that query finishes. A failed query is logged and its
                    // application gets no entry, which denies all of its rows.
                    List<PermissionUserFunctionalDTO> permissionUserFunctionalList1 = v.get();
                    if (CollectionUtils.isNotEmpty(permissionUserFunctionalList1)) {
                        // Applications whose query returns an empty list are left out too, with
                        // the same denying effect.
                        applicationIdMap.put(k, permissionUserFunctionalList1);
                    }
                } catch (Exception e) {
                    log.error("deal query user functional result occur error", e);
                }
            });

            // 获取应用权限信息
            for (MobileDatasourceInfo mobileDatasourceInfo : hasWorkList) {
                List<PermissionUserFunctionalDTO> permissionUserFunctionalList = applicationIdMap.get(mobileDatasourceInfo.getIamApplicationId());
                if (CollectionUtils.isEmpty(permissionUserFunctionalList)) {
                    continue;
                }

                // 判断是否获取到对应的数据iamWorkId，没获取到表示无权限返回
                Map<String, PermissionUserFunctionalDTO> userFunctionalMap = permissionUserFunctionalList.stream()
                        .collect(Collectors.toMap(PermissionUserFunctionalDTO::getTarget, Function.identity(), (a, b) -> a));
                // The module and work ids are appended to the application target. Application
                // "A1", module "M2" and work "W3" give "drn:iam:app:A1:M2:W3", which must match a
                // returned target exactly.
                String iamWorkIdTarget = "drn:iam:app:" + mobileDatasourceInfo.getIamApplicationId() +
                        ":" + mobileDatasourceInfo.getIamModuleId() +
                        ":" + mobileDatasourceInfo.getIamWorkId();
                if (ObjectUtils.isEmpty(userFunctionalMap.get(iamWorkIdTarget))) {
                    continue;
                }

                withPermissionList.add(mobileDatasourceInfo.getId());
            }

        }

        return withPermissionList;
    }

}
