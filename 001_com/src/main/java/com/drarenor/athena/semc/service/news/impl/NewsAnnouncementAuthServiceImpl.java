/*
 * Keeps the visibility grants of news announcements in one table and answers which news the
 * current user may see. saveNewsAuth replaces a news item's grants with a single row: either an
 * all-visible flag row or one grant to an org, role, department or user sid.
 * queryAuthNewsListByNewsTypeIdList gathers the caller's org, role and department sids plus the
 * user's own sid from the auth context and IAM, then returns news ids granted to any of them
 * together with all-visible news. setNewsAuthBizId back-fills each grant's authBizId by mapping
 * the stored sid to an id taken from IAM or EOC lookups, saving through the inherited
 * saveOrUpdateBatch.
 */
package com.drarenor.athena.semc.service.news.impl;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.dto.news.SaveNewsAuthReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;
import com.drarenor.athena.semc.event.NewsAuthBizIdSetEvent;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementAuthMapper;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptDTO;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxy.iam.service.model.RoleDTO;
import com.drarenor.athena.semc.proxywrapper.IamUserService;
import com.drarenor.athena.semc.proxywrapper.dto.IamUserAuthInfo;
import com.drarenor.athena.semc.service.news.NewsAnnouncementAuthService;
import com.drarenor.athena.semc.util.InterceptorIgnoreUtil;
import com.drarenor.athena.semc.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NewsAnnouncementAuthServiceImpl extends ServiceImpl<NewsAnnouncementAuthMapper, NewsAnnouncementAut> implements NewsAnnouncementAuthService {
    private static final Logger log = LoggerFactory.getLogger(NewsAnnouncementAuthServiceImpl.class);

    @Resource
    private NewsAnnouncementAuthMapper newsAnnouncementAuthMapper;

    @Resource
    private IamService iamService;

    @Resource
    private EocService eocService;

    @Resource
    private IamUserService iamUserService;

    /**
     * Runs in one transaction, so if the insert fails the delete is rolled back and the old grants
     * survive.
     */
    @Override
    @Transactional
    public void saveNewsAuth(SaveNewsAuthReq saveNewsAuthReq) {
        // 删除消息公告的权限
        QueryWrapper<NewsAnnouncementAut> condition = new QueryWrapper<>();
        // Deleting every row for the news id first means each call replaces the grants rather than
        // adding to them; afterwards the news has exactly one grant row from this method.
        condition.eq("news_id", saveNewsAuthReq.getNewsId());
        newsAnnouncementAuthMapper.delete(condition);
        // 对于全员可见的数据，仅新增一条权限数据
        if (Constants.NEWS_ALL_AUTH_FLAG_YES.equals(saveNewsAuthReq.getAllAuthFlag())) {
            // This row has no authId, so the sid query below never matches it; only the
            // all-visible flag query does.
            NewsAnnouncementAut newsAnnouncementAuth = new NewsAnnouncementAut();
            newsAnnouncementAuth.setNewsId(saveNewsAuthReq.getNewsId());
            newsAnnouncementAuth.setAllAuthFlag(Constants.NEWS_ALL_AUTH_FLAG_YES);
            this.save(newsAnnouncementAuth);
        } else {
            NewsAnnouncementAut newsAnnouncementAuth = new NewsAnnouncementAut();
            newsAnnouncementAuth.setNewsId(saveNewsAuthReq.getNewsId());
            newsAnnouncementAuth.setAuthId(saveNewsAuthReq.getAuthId());
            newsAnnouncementAuth.setAuthName(saveNewsAuthReq.getAuthName());
            newsAnnouncementAuth.setAuthType(saveNewsAuthReq.getAuthType());
            this.save(newsAnnouncementAuth);
        }

    }

    @Override
    public List<NewsAnnouncementAut> queryAuthNewsList() {
        return queryAuthNewsListByNewsTypeIdList(null);
    }

    /**
     * The conditional in() overloads skip the news-type filter when the list is null or empty,
     * which is how queryAuthNewsList gets news of every type by passing null.
     */
    @Override
    public List<NewsAnnouncementAut> queryAuthNewsListByNewsTypeIdList(List<Long> newsTypeIdList) {
        // 从iam获取用户的权限
        String userId = AppAuthContextHolder.getContext().getAuthoredUser().getUserId();
        String userToken = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
        // When IAM returns null, only the user's own sid (if present) is used for matching.
        IamUserAuthInfo iamUserAuthInfo = iamUserService.getUserAuthSids(userId,tenantId,userToken);
        //汇总authIds
        List<Long> authIds = Lists.newArrayList();
        if(iamUserAuthInfo != null && CollectionUtils.isNotEmpty(iamUserAuthInfo.getOrgSids())) {
            authIds.addAll(iamUserAuthInfo.getOrgSids());
        }
        if(iamUserAuthInfo != null && CollectionUtils.isNotEmpty(iamUserAuthInfo.getRoleSids())) {
            authIds.addAll(iamUserAuthInfo.getRoleSids());
        }
        if(iamUserAuthInfo != null && CollectionUtils.isNotEmpty(iamUserAuthInfo.getDeptSids())) {
            authIds.addAll(iamUserAuthInfo.getDeptSids());
        }
        Long userSid = AppAuthContextHolder.getContext().getAuthoredUser().getSid();
        if (Objects.nonNull(userSid)) {
            authIds.add(userSid);
        }
        // 有权限的消息
        List<NewsAnnouncementAut> authList = Lists.newArrayList();
        // With no sids at all the grant query is skipped, and the user still gets the all-visible
        // news.
        if (CollectionUtils.isNotEmpty(authIds)) {

            // 有权限的消息
            Collections.sort(authIds);
            LambdaQueryWrapper<NewsAnnouncementAut> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(NewsAnnouncementAut::getAuthId, authIds);
            queryWrapper.in(CollectionUtils.isNotEmpty(newsTypeIdList), NewsAnnouncementAut::getNewsTypeId, newsTypeIdList);
            // Only newsId is selected, so the returned entities carry no other fields.
            queryWrapper.select(NewsAnnouncementAut::getNewsId);
            authList.addAll(newsAnnouncementAuthMapper.selectList(queryWrapper));
        }
        LambdaQueryWrapper<NewsAnnouncementAut> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementAut::getAllAuthFlag, Constants.NEWS_ALL_AUTH_FLAG_YES);
        queryWrapper.in(CollectionUtils.isNotEmpty(newsTypeIdList), NewsAnnouncementAut::getNewsTypeId, newsTypeIdList);
        queryWrapper.select(NewsAnnouncementAut::getNewsId);
        List<NewsAnnouncementAut> allAuthList = newsAnnouncementAuthMapper.selectList(queryWrapper);
        // The two result sets are concatenated without removing duplicates. For example, if role 5
        // and department 9 of the user both grant news 100, news 100 appears twice.
        authList.addAll(allAuthList);
        return authList;
    }

    /**
     * When the event carries rows, they are all mapped as users against the enabled-user list and
     * the method returns. Otherwise it loads every non-all-visible grant and fills, per auth type,
     * only rows whose authBizId is still blank.
     */
    @Override
    public void setNewsAuthBizId(NewsAuthBizIdSetEvent event) {
        List<NewsAnnouncementAut> announcementAutList = event.getAnnouncementAutList();
        // 外部租户更新数据
        if (CollectionUtils.isNotEmpty(announcementAutList)) {
            updateExternalUserId(announcementAutList);
            return;
        }
        String tenantId = Utils.getTenantId();
        // 内部项目更新数据
        LambdaQueryWrapper<NewsAnnouncementAut> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementAut::getAllAuthFlag,Constants.NEWS_ALL_AUTH_FLAG_NO);
        List<NewsAnnouncementAut> newsAnnouncementAutList = newsAnnouncementAuthMapper.selectList(queryWrapper);
        //获取机构业务id
        List<NewsAnnouncementAut> orgAuthList = newsAnnouncementAutList.stream().filter(x -> (BizAuthTypeEnum.ORG.getValue().equals(x.getAuthType()) && StringUtils.isBlank(x.getAuthBizId()))).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(orgAuthList)) {
            Map<Long,String> orgSidMap = Maps.newHashMap();
            // The company/factory tree is flattened recursively into a sid-to-id map, covering
            // nested nodes as well as top-level ones.
            JSONArray companyFactory = iamService.getCompanyFactory();
            for (Object item : companyFactory) {
                parseAuthIdMap(item, orgSidMap);
            }
            orgAuthList.forEach(x -> {
                // A sid missing from the lookup gets a null authBizId. The row stays blank and is
                // selected again on the next run.
                x.setAuthBizId(orgSidMap.get(x.getAuthId()));
                x.setCreateTenantId(tenantId);
            });
            saveOrUpdateBatch(orgAuthList);
        }
        //获取角色业务id
        List<NewsAnnouncementAut> roleAuthList = newsAnnouncementAutList.stream().filter(x -> (BizAuthTypeEnum.ROLE.getValue().equals(x.getAuthType()) && StringUtils.isBlank(x.getAuthBizId()))).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(roleAuthList)) {
            List<RoleDTO> roleList = iamService.queryAllRoleList();
            // The (a,b) -> a merge keeps the first id when two roles share a sid; without it,
            // toMap would throw IllegalStateException.
            Map<Long, String> roleSidMap = roleList.stream().collect(Collectors.toMap(RoleDTO::getSid, RoleDTO::getId,(a,b) -> a));
            roleAuthList.forEach(x -> {
                x.setAuthBizId(roleSidMap.get(x.getAuthId()));
                x.setCreateTenantId(tenantId);
            });
            saveOrUpdateBatch(roleAuthList);
        }

        //获取部门业务id
        List<NewsAnnouncementAut> deptAuthList = newsAnnouncementAutList.stream().filter(x -> (BizAuthTypeEnum.DEPARTMENT.getValue().equals(x.getAuthType()) && StringUtils.isBlank(x.getAuthBizId()))).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(deptAuthList)) {
            List<UserDeptDTO> deptList = eocService.queryTenantDeptList();
            // Same rule as for roles: a duplicate department sid keeps the first id.
            Map<Long, String> deptSidMap = deptList.stream().collect(Collectors.toMap(UserDeptDTO::getSid, UserDeptDTO::getId,(a,b) -> a));
            deptAuthList.forEach(x -> {
                x.setAuthBizId(deptSidMap.get(x.getAuthId()));
                x.setCreateTenantId(tenantId);
            });
            saveOrUpdateBatch(deptAuthList);
        }

        //获取用户业务id 与外部用户共用
        List<NewsAnnouncementAut> userAuthList = newsAnnouncementAutList.stream().filter(x -> (Arrays.asList(BizAuthTypeEnum.USER.getValue(),BizAuthTypeEnum.EXTERNAL_USER.getValue()).contains(x.getAuthType()) && StringUtils.isBlank(x.getAuthBizId()))).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(userAuthList)) {
            updateExternalUserId(userAuthList);
        }

    }

    /**
     * Shared by the external-tenant path and the internal user step. Each row gets the id of the
     * user whose sid equals its authId, or null if none matches, plus the current tenant id. The
     * batch save then runs inside InterceptorIgnoreUtil.handler.
     */
    private void updateExternalUserId(List<NewsAnnouncementAut> userAuthList) {
        List<RoleDTO> allUserList = iamService.queryEnabledUserList();
        // A duplicate sid in the user list keeps the first id, as in the role map.
        Map<Long, String> userSidMap = allUserList.stream().collect(Collectors.toMap(RoleDTO::getSid, RoleDTO::getId,(a,b) -> a));
        userAuthList.forEach(x -> {
            x.setAuthBizId(userSidMap.get(x.getAuthId()));
            x.setCreateTenantId(Utils.getTenantId());
        });
        InterceptorIgnoreUtil.handler(() -> saveOrUpdateBatch(userAuthList));
    }

    /**
     * 用于生成公司工厂tree的key与id的map
     *
     * @param object 公司工厂tree的节点
     * @param map    结果map
     */
    private void parseAuthIdMap(Object object, Map<Long,String> map) {
        // Converts each node to a JSONObject and records its numeric "key" against its "id" as
        // strings. A node without either field throws a NullPointerException, and a non-numeric
        // key throws a NumberFormatException.
        JSONObject data = JSONObject.fromObject(object);
        map.put(Long.valueOf(data.get("key").toString()), data.get("id").toString());
        // Leaf nodes have no "children" entry and end the recursion. Otherwise the walk is
        // depth-first, and a later node with the same key overwrites the earlier entry.
        if (!data.containsKey("children")) {
            return;
        }
        net.sf.json.JSONArray children = data.getJSONArray("children");
        for (Object item : children) {
            parseAuthIdMap(item, map);
        }
    }
}
