/*
 * Maintains rows that grant a business object, identified by type, id and optional subtype, to an
 * org, role or user. Both save methods run in one transaction: they delete each object's current
 * rows, collect the new rows in memory, then insert them all with one saveBatch, so a failed
 * insert also undoes the deletions. The query side matches the logged-in user's sid and role sids
 * against these rows.
 */
package com.drarenor.athena.semc.service.common.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.common.enums.BizObjectTypeEnum;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;
import com.drarenor.athena.semc.mapper.common.BizObjAuthRelMapper;
import com.drarenor.athena.semc.service.common.IBizObjAuthRelService;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchForLinkReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchVo;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Authorization of business objects (reports, linked apps) to organizations, roles and users.
 */
@Service
public class BizObjAuthRelServiceImpl extends ServiceImpl<BizObjAuthRelMapper, BizObjAuthRel> implements IBizObjAuthRelService {

    /**
     * Replaces the org, role and user authorizations of each object in ids.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBizObjectAuthRel(BizObjAuthRelBatchVo batchVo, int bizObjType) {
        // An empty or null id list returns before anything is deleted, so the existing
        // authorizations stay as they are.
        if (CollectionUtils.isEmpty(batchVo.getIds())) {
            return;
        }
        List<BizObjAuthRel> rows = new ArrayList<>();
        for (Long id : batchVo.getIds()) {
            // Removes every subtype of this object. The id is compared as a string because addRows
            // stores it that way.
            remove(new LambdaQueryWrapper<BizObjAuthRel>().eq(BizObjAuthRel::getBizObjType, bizObjType).eq(BizObjAuthRel::getBizObjId, String.valueOf(id)));
            // The auth type of each row comes from the list it is in, not from the entry. Null or
            // empty lists add nothing, so an object whose three lists are all empty ends up with
            // no authorizations. Example: ids [5, 6] with two roles and one user give six rows.
            addRows(rows, id, bizObjType, batchVo.getOrg(), BizAuthTypeEnum.ORG.getValue());
            addRows(rows, id, bizObjType, batchVo.getRole(), BizAuthTypeEnum.ROLE.getValue());
            addRows(rows, id, bizObjType, batchVo.getUser(), BizAuthTypeEnum.USER.getValue());
        }
        saveBatch(rows);
    }

    /**
     * Appends one row per entry to the caller's list; the subtype comes from each entry.
     */
    private static void addRows(List<BizObjAuthRel> rows, Long bizObjId, int bizObjType, List<BizObjAuthRelVo> auths, Integer authType) {
        if (CollectionUtils.isEmpty(auths)) {
            return;
        }
        for (BizObjAuthRelVo auth : auths) {
            BizObjAuthRel rel = new BizObjAuthRel();
            rel.setBizObjId(String.valueOf(bizObjId));
            rel.setBizObjType(bizObjType);
            rel.setBizObjSubType(auth.getBizObjSubType());
            rel.setAuthId(auth.getAuthId());
            rel.setAuthType(authType);
            rel.setAuthName(auth.getAuthName());
            rows.add(rel);
        }
    }

    /**
     * Replaces the authorizations of each linked app with the given list.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveBizObjectAuthRelForLinkApp(BizObjAuthRelBatchForLinkReq req) {
        int bizObjType = BizObjectTypeEnum.APPlICATION_MANAGEMENT.getValue();
        List<BizObjAuthRel> rows = new ArrayList<>();
        for (BizObjAuthRelBatchForLinkReq.AppVO app : req.getAppList()) {
            // The subtype condition is added only when the app has a subtype; with a null subtype,
            // every row of that app id is removed whatever its subtype.
            remove(new LambdaQueryWrapper<BizObjAuthRel>().eq(BizObjAuthRel::getBizObjType, bizObjType)
                    .eq(BizObjAuthRel::getBizObjId, app.getPrimaryId())
                    .eq(Objects.nonNull(app.getBizObjSubType()), BizObjAuthRel::getBizObjSubType, app.getBizObjSubType()));
            // With no auth list the removal above still runs for each app, so an empty request
            // clears those apps' authorizations.
            if (CollectionUtils.isEmpty(req.getAuthList())) {
                continue;
            }
            // Every app gets the same auth list, and the auth type comes from each entry here.
            // Example: 3 apps and 4 auths give 12 rows.
            for (BizObjAuthRelBatchForLinkReq.AuthVO auth : req.getAuthList()) {
                BizObjAuthRel rel = new BizObjAuthRel();
                rel.setBizObjId(app.getPrimaryId());
                rel.setBizObjType(bizObjType);
                rel.setBizObjSubType(app.getBizObjSubType());
                rel.setAuthId(auth.getAuthId());
                rel.setAuthType(auth.getAuthType());
                rel.setAuthName(auth.getAuthName());
                rows.add(rel);
            }
        }
        saveBatch(rows);
    }

    /**
     * Authorizations of the given object type that reach the current user: granted to the user
     * itself or to one of its roles.
     */
    @Override
    public List<BizObjAuthRel> qryBizObjAuthRel(Integer bizObjType) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        List<Long> roleSids = new ArrayList<>();
        if (user.getRoles() != null) {
            for (Map<String, Object> role : user.getRoles()) {
                if (role.get("sid") != null) {
                    // The sid is read through its string form, so a number and a numeric string
                    // both work; a non-numeric value makes Long.valueOf throw.
                    roleSids.add(Long.valueOf(String.valueOf(role.get("sid"))));
                }
            }
        }
        // Builds type = X AND ((auth type USER AND auth id = user sid) OR (auth type ROLE AND auth
        // id IN role sids)); org rows are not matched. The and(...) keeps the parentheses, so the
        // type filter covers both branches.
        return list(new LambdaQueryWrapper<BizObjAuthRel>().eq(BizObjAuthRel::getBizObjType, bizObjType)
                .and(w -> {
                    w.eq(BizObjAuthRel::getAuthType, BizAuthTypeEnum.USER.getValue()).eq(BizObjAuthRel::getAuthId, user.getSid());
                    // Without roles the OR branch is left out, so no IN with an empty list is
                    // built and only the user's own rows match.
                    if (!roleSids.isEmpty()) {
                        w.or(r -> r.eq(BizObjAuthRel::getAuthType, BizAuthTypeEnum.ROLE.getValue()).in(BizObjAuthRel::getAuthId, roleSids));
                    }
                }));
    }

    @Override
    public List<BizObjAuthRel> queryAuthListByAppId(List<KnowledgeApplicationRef> authConditionList) {
        return baseMapper.queryAuthListByAppId(authConditionList);
    }
}
