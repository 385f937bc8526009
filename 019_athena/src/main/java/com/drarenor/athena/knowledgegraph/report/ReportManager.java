/*
 * Builds a per-user ABI report statistics list across tenants for a requested date window.
 * allABiReport expands every report code into one row per tenant of the report's application, and
 * getABIReportUserStatistics groups those rows by tenant and processes each tenant on the shared
 * executor. Each tenant task reads the tenant's application authorizations, checks IAM permissions
 * per user, and merges each user's authorization ranges until one covers the request. A latch
 * makes the caller wait for every tenant task before it returns the synchronized result list. The
 * remaining private methods parse "yyyy-MM-dd" prefixes of date strings to compare, merge and
 * proportion those ranges.
 */
package com.drarenor.athena.knowledgegraph.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kg.authority.AuthorizedUser;
import com.drarenor.athena.kg.authority.AuthorizedUserResult;
import com.drarenor.athena.kg.report.dao.ABIReportUserStatistics;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.dao.ActivityDAO;
import com.drarenor.athena.knowledgegraph.domain.TenantABIReportDAO;
import com.drarenor.athena.knowledgegraph.domain.TenantAppRelation;
import com.drarenor.athena.knowledgegraph.service.impl.AppService;
import com.drarenor.athena.knowledgegraph.service.impl.IamService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.repository.neo4j.Activity2Repository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class ReportManager {

    private static final Logger log = LoggerFactory.getLogger(ReportManager.class);
    /**
     * Joined with an application code and a target to form the full permission target, e.g.
     * "drn:iam:app:" + appCode + ":" + "report:module-enable", which is matched against IAM
     * permission entries and condition keys.
     */
    private final String USER_PERMISSION_TARGET_PREFIX = "drn:iam:app:";

    @Autowired
    private Activity2Repository activity2Repository;
    @Autowired
    private IamService iamService;
    @Autowired
    private CacService cacService;

    /**
     * Runs one task per tenant in getABIReportUserStatistics; the method blocks until each of
     * those tasks has counted down its latch.
     */
    @Autowired
    @Qualifier("baseExecutor")
    Executor executor;
    @Autowired
    DataPickService dataPickService;
    @Autowired
    private AppService appService;
    @Autowired
    private ActivityDAO activityDAO;

    private List<TenantABIReportDAO> allABiReport() throws DWBusinessException {
        // Every ABI report code is resolved to its application relations of type "activity", and
        // from those to the tenants of each application.
        List<String> codes = activityDAO.getAllABiReportCodes();
        List<ApplicationRelation> relations = dataPickService.applicationRelations("activity", codes);
        // Distinct keeps the tenant lookup to one entry per application even when several report
        // codes share an application.
        List<String> appCodes = relations.stream().map(ApplicationRelation::getAppCode).distinct().collect(Collectors.toList());
        List<TenantAppRelation> tenantAppRelationByAppCode = dataPickService.getTenantAppRelationByAppCode(appCodes);
        // Groups tenant IDs by application code, concatenating the lists when an application
        // appears in several tenant relations.
        Map<String, List<String>> appTenants = tenantAppRelationByAppCode.stream().collect(Collectors.toMap(TenantAppRelation::getAppCode, obj -> {
            List<String> list1 = new ArrayList<>();
            list1.add(obj.getTenantId());
            return list1;
        }, (list1, list2) -> {
            list1.addAll(list2);
            return list1;
        }));
        List<TenantABIReportDAO> list = new ArrayList<>();
        // Emits one row per relation per tenant of that relation's application; e.g. relation R1
        // of app A, with A held by tenants t1 and t2, yields two rows.
        for (ApplicationRelation applicationRelation : relations) {
            List<String> tenants = appTenants.get(applicationRelation.getAppCode());
            for (String tenantId : tenants) {
                TenantABIReportDAO dao = new TenantABIReportDAO();
                dao.setCode(applicationRelation.getCode());
                dao.setNamespace(applicationRelation.getAppCode());
                dao.setAthenaNamespace(applicationRelation.getAthena_namespace());
                dao.setTenantId(tenantId);
                // The tenant ID also fills the tenant name, so later code that shows tenantName
                // shows the ID.
                dao.setTenantName(tenantId);
                list.add(dao);
            }
        }
        return list;
    }

    /**
     * Returns an empty list when no report is enabled anywhere; otherwise the list holds at most
     * one row per user who qualified through a single covering range, plus one row per leftover
     * merged range for users who never got such a row.
     */
    public Object getABIReportUserStatistics(String startDate, String endDate) throws DWBusinessException {
        // 最终结果，多个线程同时写入
        List<ABIReportUserStatistics> result = Collections.synchronizedList(new ArrayList<>());
        // 开启了ABI数据报表的租户列表
        List<TenantABIReportDAO> allABiReport = allABiReport();
        // Early exit before any executor work or latch is created, so callers get the empty
        // synchronized list.
        if (CollectionUtils.isEmpty(allABiReport)) {
            return result;
        }
        // 根据租户分组
        Map<String, List<TenantABIReportDAO>> collectByTenant = allABiReport.stream().collect(Collectors.toMap(TenantABIReportDAO::getTenantId, p -> {
            List<TenantABIReportDAO> list = new ArrayList<>();
            list.add(p);
            return list;
        }, (list1, list2) -> {
            list1.addAll(list2);
            return list1;
        }));
        // 异步计数器
        CountDownLatch countDownLatch = new CountDownLatch(collectByTenant.size());

        List<Application> applications = appService.postAllApplications();
        // Maps application codes to applications for getAppGroupKey; on duplicate codes the first
        // application wins instead of throwing.
        Map<String, Application> nameSpaceAppMap = applications.stream().collect(Collectors.toMap(BaseEntity::getCode, Function.identity(), (a, b) -> a));
        // 根据租户处理授权用户逻辑
        Set<Entry<String, List<TenantABIReportDAO>>> entries = collectByTenant.entrySet();
        for (Entry<String, List<TenantABIReportDAO>> entry : entries) {
                // Every path out of this task, including the early returns and any exception, runs
                // the finally block, so the latch always reaches zero.
                executor.execute(() -> {
                    try {
                        String tenantId = entry.getKey();
                        List<TenantABIReportDAO> value = entry.getValue();

                        // 根据athena除外的其他应用分组
                        Map<String, List<TenantABIReportDAO>> collectByApp = value.stream().collect(Collectors.toMap(e2 -> getAppGroupKey(e2, nameSpaceAppMap), p -> {
                            List<TenantABIReportDAO> list = new ArrayList<>();
                            list.add(p);
                            return list;
                        }, (list1, list2) -> {
                            list1.addAll(list2);
                            return list1;
                        }));

                        // Within one tenant, rows are now grouped by the application used for
                        // authorization, so each application's licence is checked once.
                        log.info("==========ABIReportUserStatistics start tenant:{}",tenantId);
                        // 租户下所有授权信息
                        Map<String, Map> allAppAuthorizationsMap = userAllAppAuthorizations(tenantId);
                        // A tenant without an Athena authorization entry yields no rows at all.
                        Map athenaInfoMap = allAppAuthorizationsMap.get("Athena");
                        if (athenaInfoMap == null) {
                            return;
                        }
                        // A missing time becomes the text "null" through String.valueOf, and
                        // parsing it later throws; the catch below logs it and only this tenant is
                        // lost.
                        String effectiveTime = String.valueOf(athenaInfoMap.get("effectiveTime"));
                        String expiredTime = String.valueOf(athenaInfoMap.get("expiredTime"));
                        // 核算数据需求时间和授权时间，计算是否有说有效
                        if (!checkIsEffective(startDate, endDate, effectiveTime, expiredTime)) {
                            return;
                        }
                        // One tenant token is reused for every IAM call in this tenant.
                        String tenantToken = iamService.getTenantToken(tenantId);
                        // 租户名称
                        String tenantName = null;
                        // 存放当前租户下，每个用户下的合并时间,key为用户ID
                        Map<String, List<Map<String, String>>> userTimeRangeTmp = new HashMap<>();
                        // 租户下的用户信息，key为用户ID
                        Map<String, AuthorizedUserResult> userInfoMap = new HashMap<>();
                        // 当前租户下，下方结果是否已经包含当前用户，userId
                        Set<String> hasSetUserList = new HashSet<>();
                        // 依次遍历应用, entry中的key为应用编码，value为应用下的模块
                        Set<Entry<String, List<TenantABIReportDAO>>> groupByAppEntries = collectByApp.entrySet();
                        for (Entry<String, List<TenantABIReportDAO>> entry1 : groupByAppEntries) {
                            String appCode = entry1.getKey();
                            // Applications the tenant holds no authorization for, or whose licence
                            // does not overlap the request window, are skipped.
                            Map otherAppInfoMap = allAppAuthorizationsMap.get(appCode);
                            if (otherAppInfoMap == null) {
                                continue;
                            }
                            String otherAppEffectiveTime = String.valueOf(otherAppInfoMap.get("effectiveTime"));
                            String otherAppExpiredTime = String.valueOf(otherAppInfoMap.get("expiredTime"));
                            // 核算数据需求时间和授权时间
                            if (!checkIsEffective(startDate, endDate, otherAppEffectiveTime, otherAppExpiredTime)) {
                                continue;
                            }

                            // 包含开启abi数据报表当前应用下的所有授权用户
                            List<AuthorizedUserResult> appAuthorizedUserList = iamService.getAuthorizedUser(tenantToken, appCode);
                            // Users come from IAM per application, so the same user can appear
                            // under several applications and is handled again each time.
                            if (CollectionUtils.isEmpty(appAuthorizedUserList)) {
                                continue;
                            }
                            List<TenantABIReportDAO> abiReportList = entry1.getValue();
                            // 一个应用下的所有授权用户
                            for (AuthorizedUserResult authorizedUserResult : appAuthorizedUserList) {
                                AuthorizedUser user = authorizedUserResult.getUser();
                                // User IDs ending with this suffix are left out of the statistics.
                                if (user.getId().endsWith("vendor.example")) {
                                    continue;
                                }
                                // Recorded before the duplicate check so the leftover pass below
                                // can still look up the user's name.
                                userInfoMap.put(user.getId(), authorizedUserResult);
                                // 租户、应用、用户已经包含结果中，那么就跳过
                                if (hasSetUserList.contains(user.getId())) {
                                    continue;
                                }
                                // 用有无调用athena权限是按照用户+abi数据报表
                                if (hasPermission("Athena", user.getId(), tenantToken, "report:module-enable", null)) {
                                    // 当前租户、当前用户,有无abi数据报表模块任何一个权限只要有权限就处理
                                    if (checkUserHasReportPermission(abiReportList, appCode, user.getId(), tenantToken)) {
                                        // 同一个用户，同一个应用，每个应用下的授权时间每次都不一样，需要合并时间。每个应用下合并时间需要单独维护，在每个应用下都要使用
                                        List<Map<String, String>> tmpTimeRangList = userTimeRangeTmp.get(user.getId());
                                        // The user's range list is created once and kept in the
                                        // map, so ranges from successive applications accumulate
                                        // in it until one covers the request.
                                        if (CollectionUtils.isEmpty(tmpTimeRangList)) {
                                            tmpTimeRangList = new ArrayList<>();
                                            userTimeRangeTmp.put(user.getId(), tmpTimeRangList);
                                        }
                                        // Non-null only when a single range, either this
                                        // application's licence or the merged range, covers the
                                        // whole request window.
                                        Map<String, String> checkTimeRangeSuitableThenGet = checkTimeRangeSuitableThenGet(tmpTimeRangList, startDate, endDate, otherAppEffectiveTime, otherAppExpiredTime);
                                        // 时间合适，放到当前结果
                                        if (checkTimeRangeSuitableThenGet != null) {
                                            // 时间合适放入结果中后，需要移除每个应用的合并时间。
                                            hasSetUserList.add(user.getId());
                                            // Dropping the user's pending ranges keeps the
                                            // leftover pass from writing a second row for this
                                            // user.
                                            userTimeRangeTmp.remove(user.getId());
                                            // Every row in a group shares the tenant, so the first
                                            // row's name stands for the tenant; it is also reused
                                            // by the leftover pass.
                                            tenantName = abiReportList.get(0).getTenantName();
                                            ABIReportUserStatistics abiReportUserStatistics = new ABIReportUserStatistics();
                                            abiReportUserStatistics.setTenantId(tenantId);
                                            abiReportUserStatistics.setTenantName(StringUtils.isNotEmpty(tenantName) ? tenantName : tenantId);
                                            abiReportUserStatistics.setUserId(user.getId());
                                            abiReportUserStatistics.setUserName(user.getName());
                                            // 页面展示开始时间、结束时间只取年月日
                                            abiReportUserStatistics.setOpeningStartDate(checkTimeRangeSuitableThenGet.get("effectiveTime").substring(0, 10));
                                            abiReportUserStatistics.setOpeningCloseDate(checkTimeRangeSuitableThenGet.get("expiredTime").substring(0, 10));
                                            // 计算占比
                                            abiReportUserStatistics.setProportion(calculateProportion(startDate, endDate, abiReportUserStatistics.getOpeningStartDate(), abiReportUserStatistics.getOpeningCloseDate()));
                                            // The list is synchronized because tasks for different
                                            // tenants append to it concurrently.
                                            result.add(abiReportUserStatistics);
                                        }
                                    }
                                }
                            }
                        }
                        // 当前租户还有合并时间未处理,尝试处理
                        if (!ObjectUtils.isEmpty(userTimeRangeTmp)) {
                            // Users still pending here never had a single covering range; each of
                            // their merged ranges becomes its own row with a proportion below one.
                            Set<Entry<String, List<Map<String, String>>>> userTimeRangeEntrys = userTimeRangeTmp.entrySet();
                            for (Entry<String, List<Map<String, String>>> userTimeRangeEntry : userTimeRangeEntrys) {
                                String key = userTimeRangeEntry.getKey();
                                List<Map<String, String>> value1 = userTimeRangeEntry.getValue();
                                if (CollectionUtils.isNotEmpty(value1)) {
                                    for (Map<String, String> map : value1) {
                                        ABIReportUserStatistics abiReportUserStatistics = new ABIReportUserStatistics();
                                        abiReportUserStatistics.setTenantId(tenantId);
                                        abiReportUserStatistics.setTenantName(StringUtils.isNotEmpty(tenantName) ? tenantName : tenantId);
                                        abiReportUserStatistics.setUserId(key);
                                        // Safe to dereference because a user only enters
                                        // userTimeRangeTmp after being stored in userInfoMap.
                                        abiReportUserStatistics.setUserName(userInfoMap.get(key).getUser().getName());
                                        // 按照年月日格式进行展示
                                        abiReportUserStatistics.setOpeningStartDate(map.get("effectiveTime").substring(0, 10));
                                        abiReportUserStatistics.setOpeningCloseDate(map.get("expiredTime").substring(0, 10));
                                        abiReportUserStatistics.setProportion(calculateProportion(startDate, endDate, abiReportUserStatistics.getOpeningStartDate(), abiReportUserStatistics.getOpeningCloseDate()));
                                        result.add(abiReportUserStatistics);
                                    }
                                }
                            }
                        }

                    } catch (Exception e1) {
                        // Exceptions are logged and swallowed so one failing tenant does not abort
                        // the others or the latch.
                        log.error(e1.getMessage(), e1);
                    } finally {
                        countDownLatch.countDown();
                    }
                });
        }

        try {
            // Blocks the calling thread until every tenant task has counted down.
            countDownLatch.await();
        } catch (InterruptedException e) {
            log.error("getABIReportUserStatistics error:{}", e);
            // Restores the interrupt flag; the caller then receives whatever rows had been added
            // so far.
            Thread.currentThread().interrupt();
        }

        return result;
    }

    // 整理时间，出结论
    private Map<String, String> checkTimeRangeSuitableThenGet(List<Map<String, String>> tmpTimeRangList, String startDate, String endDate, String newEffectiveTime, String newExpiredTime) {
        // 授权和数据需求时间恰巧合适
        if (isTimeSuitable(startDate, endDate, newEffectiveTime, newExpiredTime)) {
            // A licence that alone covers the request is returned directly and does not touch the
            // user's pending ranges.
            Map<String, String> map = new HashMap<>();
            map.put("effectiveTime", newEffectiveTime);
            map.put("expiredTime", newExpiredTime);
            return map;
        }
        // 尝试合并
        mergedTimeRange(tmpTimeRangList, newEffectiveTime, newExpiredTime);
        // 尝试后 合并只有一条，检查是否可用
        if (tmpTimeRangList != null && tmpTimeRangList.size() == 1) {
            // After merging, a single remaining range is tested for coverage; with two or more
            // disjoint ranges nothing covers the request yet, so null is returned and the ranges
            // stay pending.
            Map<String, String> stringStringMap = tmpTimeRangList.get(0);
            String effectiveTime = stringStringMap.get("effectiveTime");
            String expiredTime = stringStringMap.get("expiredTime");
            if (isTimeSuitable(startDate, endDate, effectiveTime, expiredTime)) {
                return stringStringMap;
            }
        }
        return null;
    }

    // 授权时间合并
    private void mergedTimeRange(List<Map<String, String>> tmpTimeRangList, String newEffectiveTime, String newExpiredTime) {
        // The first range for a user is simply stored.
        if (CollectionUtils.isEmpty(tmpTimeRangList)) {
            Map<String, String> map = new HashMap<>();
            map.put("effectiveTime", newEffectiveTime);
            map.put("expiredTime", newExpiredTime);
            tmpTimeRangList.add(map);
        } else {
            // 某两个区间是否可合并
            boolean mergeFlag = false;
            // Finds the first stored range that overlaps or touches the new one, widens the new
            // range to their union and removes the stored one.
            Iterator<Map<String, String>> iterator = tmpTimeRangList.iterator();
            // 挨个检查是否能合并
            while (iterator.hasNext()) {
                Map<String, String> next = iterator.next();
                if (checkTimeCanMerge(next.get("effectiveTime"), next.get("expiredTime"), newEffectiveTime, newExpiredTime)) {
                    // 合并时间
                    newEffectiveTime = getEarlyEffectiveTime(next.get("effectiveTime"), newEffectiveTime);
                    newExpiredTime = getLateExpireTime(next.get("expiredTime"), newExpiredTime);
                    iterator.remove();
                    mergeFlag = true;
                    break;
                }
            }

            // Recursing with the widened range lets it absorb further stored ranges it now
            // reaches; when none remains to merge it is appended, so stored ranges stay pairwise
            // non-mergeable.
            if (mergeFlag) {
                // 合并一次后，继续新的时间，再次合并
                mergedTimeRange(tmpTimeRangList, newEffectiveTime, newExpiredTime);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("effectiveTime", newEffectiveTime);
                map.put("expiredTime", newExpiredTime);
                tmpTimeRangList.add(map);
            }
        }
    }

    // 两个时间是否可以合并（重叠或首尾相接）
    private boolean checkTimeCanMerge(String startDate, String endDate, String effectiveTime,
            String expiredTime) {
        //已有区间开始
        LocalDate startLocalDate = LocalDate.parse(startDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //已有区间结束
        LocalDate endLocalDate = LocalDate.parse(endDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //新区间开始
        LocalDate effectiveLocalDate = LocalDate.parse(effectiveTime.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //新区间结束
        LocalDate expiredLocalDate = LocalDate.parse(expiredTime.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // True on strict overlap, on equal boundary dates, or when the ranges are one day apart;
        // e.g. existing 2022-01-02..2022-02-01 and new 2022-02-02..2022-03-01 merge because end
        // plus one day equals the new start.
        return startLocalDate.compareTo(expiredLocalDate)<0 && endLocalDate.compareTo(effectiveLocalDate)>0 || startLocalDate.isEqual(expiredLocalDate) || startLocalDate.minusDays(1).equals(expiredLocalDate) || endLocalDate.isEqual(effectiveLocalDate) || endLocalDate.plusDays(1).equals(effectiveLocalDate);
    }

    /**
     * Returns only the "yyyy-MM-dd" prefix, so merged ranges lose any time-of-day part; on equal
     * dates the second argument is returned.
     */
    private String getEarlyEffectiveTime(String effectiveTime1, String effectiveTime2) {
        LocalDate startLocalDate = LocalDate.parse(effectiveTime1.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDate endLocalDate = LocalDate.parse(effectiveTime2.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        if(startLocalDate.isBefore(endLocalDate)) {
            return effectiveTime1.substring(0,10);
        } else {
            return effectiveTime2.substring(0,10);
        }
    }

    /**
     * Returns the later of the two dates as its "yyyy-MM-dd" prefix; on equal dates the first
     * argument is returned.
     */
    private String getLateExpireTime(String effectiveTime1, String effectiveTime2) {
        LocalDate startLocalDate = LocalDate.parse(effectiveTime1.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDate endLocalDate = LocalDate.parse(effectiveTime2.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        if(startLocalDate.isBefore(endLocalDate)) {
            return effectiveTime2.substring(0,10);
        } else {
            return effectiveTime1.substring(0,10);
        }
    }

    /**
     * Signed day count; negative when endDate is before startDate.
     */
    private long localDateCompare(LocalDate startDate, LocalDate endDate) {
        return startDate.until(endDate, ChronoUnit.DAYS);
    }

    private String calculateProportion(String startDate, String endDate, String appStart, String appEnd) {
        //用户传入开始
        LocalDate startLocalDate = LocalDate.parse(startDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //用户传入结束
        LocalDate endLocalDate = LocalDate.parse(endDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //licence开始
        LocalDate effectiveLocalDate = LocalDate.parse(appStart.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //licence结束
        LocalDate expiredLocalDate = LocalDate.parse(appEnd.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // A licence that covers the whole request window gives the literal "1".
        if (effectiveLocalDate.compareTo(startLocalDate) <= 0 && expiredLocalDate.compareTo(endLocalDate) >= 0) {
            return "1";
        }
        // A licence starting before the request must end before it, so only the days up to its
        // expiry count; otherwise the licence starts within the window and the days from its start
        // count.
        if (effectiveLocalDate.compareTo(startLocalDate) < 0) {
            //总天数
            long totalDay = localDateCompare(startLocalDate, endLocalDate);
            long useDay = localDateCompare(startLocalDate, expiredLocalDate);
            return calculateProportion(totalDay, useDay);
        } else {
            //总天数
            long totalDay = localDateCompare(startLocalDate, endLocalDate);
            // E.g. request 2022-01-01..2022-01-31 (30 days) and licence from 2022-01-11: useDay is
            // 20, so the result is "0.67".
            long useDay = localDateCompare(effectiveLocalDate, endLocalDate);
            return calculateProportion(totalDay, useDay);
        }

    }

    private String calculateProportion(long totalDay, long useDay) {
        BigDecimal totalbigDecimal = new BigDecimal(String.valueOf(totalDay));
        BigDecimal usebigDecimal = new BigDecimal(String.valueOf(useDay));
        // Rounds to two decimals, half up; a totalDay of zero makes BigDecimal.divide throw
        // ArithmeticException.
        return usebigDecimal.divide(totalbigDecimal, 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 授权时间与拿到的时间是否合适
     * 
     * @param startDate      抓数开始
     * @param endDate        抓数结束
     * @param effectiveTime  开始
     * @param expiredTime    结束
     * @return 合适返回true
     */
    private boolean isTimeSuitable(String startDate, String endDate, String effectiveTime, String expiredTime) {
        // 用户传入开始
        LocalDate startLocalDate = LocalDate.parse(startDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // 用户传入结束
        LocalDate endLocalDate = LocalDate.parse(endDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // licence开始
        LocalDate effectiveLocalDate = LocalDate.parse(effectiveTime.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // licence结束
        LocalDate expiredLocalDate = LocalDate.parse(expiredTime.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // Inclusive coverage: the licence must start on or before the request start and end on or
        // after the request end.
        return startLocalDate.compareTo(effectiveLocalDate) >= 0 && endLocalDate.compareTo(expiredLocalDate) <= 0;
    }

    /**
     * Demo of mergedTimeRange: 2022-03-04..2022-05-03 touches 2022-05-03..2022-06-03 on equal
     * dates and merges into 2022-03-04..2022-06-03, then finds no other match, so two ranges
     * remain with 2022-01-02..2022-02-01.
     */
    public static void main(String[] args) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("effectiveTime", "2022-01-02");
        map.put("expiredTime", "2022-02-01");
        Map<String, String> map1 = new HashMap<>();
        map1.put("effectiveTime", "2022-05-03");
        map1.put("expiredTime", "2022-06-03");
        list.add(map);
        list.add(map1);
        new ReportManager().mergedTimeRange(list, "2022-03-04", "2022-05-03");
        System.out.println(list);
    }


    private boolean checkUserHasReportPermission(List<TenantABIReportDAO> abiReportList, String appCode, String userId, String token) {
        // Fetches the user's permissions once and reuses them for every report code of the
        // application.
        Object allUserPermission = iamService.getUserPermission(appCode, userId, token);
        for (TenantABIReportDAO tenantABIReportDAO : abiReportList) {
            // True as soon as any single report in the group passes with its "enable" condition;
            // an empty report list gives false.
            if (hasPermission(appCode, userId, token, "report:" + tenantABIReportDAO.getCode(), "enable", allUserPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按合作应用（athena_namespace对应应用）分组；athena_namespace为空时，用namespace对应应用分组
     *
     * @param tenantABIReportDAO 报表信息
     * @param nameSpaceAppMap 应用编码与应用的映射
     * @return 分组用的应用编码
     */
    private String getAppGroupKey(TenantABIReportDAO tenantABIReportDAO, Map<String, Application> nameSpaceAppMap) {
        // The Athena namespace takes priority as the grouping key whenever it is non-empty.
        if (StringUtils.isNotEmpty(tenantABIReportDAO.getAthenaNamespace())) {
            return tenantABIReportDAO.getAthenaNamespace();
        }
        // Otherwise the report's namespace is looked up among all applications, falling back to
        // the namespace itself when no application has that code.
        Application appEntity = nameSpaceAppMap.get(tenantABIReportDAO.getNamespace());
        if (appEntity != null) {
            return appEntity.getCode();
        }
        return tenantABIReportDAO.getNamespace();
    }

    /**
     * 租户下所有的授权应用信息
     * 
     * @param tenantId 租户ID
     * @return key/value --{appCode:{}}
     */
    private Map<String, Map> userAllAppAuthorizations(String tenantId) {
        // Returns an empty map when the service returns null, so the caller then finds no "Athena"
        // entry and skips the tenant.
        Map<String, Map> result = new HashMap<>();
        Object obj = cacService.authorizationsTenants(tenantId);
        if (obj == null) {
            return result;
        }
        // Serializing and reparsing turns whatever the client returns into a JSONArray of
        // JSONObjects, which serve as the raw Map values.
        JSONArray jsonArray = JSON.parseArray(JSONObject.toJSONString(obj));
        for (int i = 0; i < jsonArray.size(); i++) {
            // key/value --{appCode:{}}
            String code = jsonArray.getJSONObject(i).getString("code");
            // When a code repeats, the first entry is kept and later ones are ignored.
            if (!result.containsKey(code)) {
                result.put(code, jsonArray.getJSONObject(i));
            }
        }
        return result;
    }


    /**
     * 检查时间是否有效
     * 
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param effectiveTime 当前授权应用的开始时间
     * @param expiredTime 当前授权应用的到期时间
     * @return 有效返回true
     */
    private boolean checkIsEffective(String startDate, String endDate, String effectiveTime, String expiredTime) {
        //用户传入开始
        LocalDate startLocalDate = LocalDate.parse(startDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //用户传入结束
        LocalDate endLocalDate = LocalDate.parse(endDate.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //licence开始
        LocalDate effectiveLocalDate = LocalDate.parse(effectiveTime.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //licence结束
        LocalDate expiredLocalDate = LocalDate.parse(expiredTime.substring(0,10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // Strict overlap test; e.g. request 2022-01-01..2022-01-31 against a licence expiring
        // 2022-01-01 is false because the start is not before the expiry.
        return startLocalDate.compareTo(expiredLocalDate)<0 && endLocalDate.compareTo(effectiveLocalDate)>0 ;
    }



    /**
     * Fetches the permission response from IAM and delegates; a null conditionKey means only the
     * entry's effect is checked.
     */
    private boolean hasPermission(String appCode, String userId, String token, String target, String conditionKey) {
        // 获取用户权限 iam
        Object allUserPermission = iamService.getUserPermission(appCode, userId, token);
        return hasPermission(appCode, userId, token, target, conditionKey, allUserPermission);
    }

    private boolean hasPermission(String appCode, String userId, String token, String target, String conditionKey, Object allUserPermission) {
        // Re-serializing normalizes any response object into a JSONObject with "code" and "data"
        // fields.
        JSONObject responseJson = JSONObject.parseObject(JSON.toJSONString(allUserPermission));
        String code = responseJson.getString("code");
        // Only a "200" response code can grant permission; any other code denies.
        if (!"200".equals(code)) {
            return false;
        }
        JSONArray permissions = responseJson.getJSONArray("data");
        // A successful response without a data array is treated as permitted.
        if (permissions == null) {
            return true;
        }
        for (int i = 0; i < permissions.size(); i++) {
            JSONObject permissionJson = permissions.getJSONObject(i);
            // 这段获取操作权限
            JSONObject conditions = permissionJson.getJSONObject("conditions");
            String dbTarget = permissionJson.getString("target");
            // Only entries whose target equals the full prefixed target are examined; non-matching
            // entries are ignored.
            if (StringUtils.equals(dbTarget, USER_PERMISSION_TARGET_PREFIX + appCode + ":" + target)) {
                String effect = permissionJson.getString("effect");
                // An explicit non-allow effect on a matching entry denies immediately.
                if (!StringUtils.equals("allow", effect)) {
                    return false;
                }
                if (StringUtils.isNotEmpty(conditionKey)) {
                    // When a condition key is given and the matching entry carries conditions for
                    // this target, that condition value alone decides the result.
                    JSONObject moduleJsonObject = conditions.getJSONObject(USER_PERMISSION_TARGET_PREFIX + appCode + ":" + target);
                    if (moduleJsonObject != null) {
                        String psermissionResult = moduleJsonObject.getString(conditionKey);
                        return StringUtils.equals("allow", psermissionResult);
                    }
                }

            }
        }
        // With no decisive matching entry, including when no entry matches at all, the result is
        // permitted.
        return true;
    }

}
