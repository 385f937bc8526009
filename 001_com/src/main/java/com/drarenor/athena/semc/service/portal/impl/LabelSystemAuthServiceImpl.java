/*
 * Builds query conditions that limit label authorization rows to the current user and its roles in
 * its tenant, and lists a tenant's rows by authorization type. The user, tenant and roles come
 * from the request's auth context, so these members need it to be set. The save, paging, layout,
 * custom and map members throw UnsupportedOperationException on every call.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.entity.portal.LabelSystemAuth;
import com.drarenor.athena.semc.mapper.portal.LabelSystemAuthMapper;
import com.drarenor.athena.semc.service.portal.LabelSystemAuthService;
import com.drarenor.athena.semc.vo.common.AuthSystemLabelReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemReq;
import com.drarenor.athena.semc.vo.common.UserAuthSystemLabelVo;
import com.drarenor.athena.semc.vo.common.UserSystemLabelVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * Label authorizations of users and roles. The members that throw have no caller in the build.
 */
@Service
public class LabelSystemAuthServiceImpl extends ServiceImpl<LabelSystemAuthMapper, LabelSystemAuth> implements LabelSystemAuthService {

    @Override
    public Integer saveSystemAuth(BizObjAuthRelBatchSystemReq bizObjAuthRelBatchReq) {
        throw new UnsupportedOperationException("saveSystemAuth has no caller");
    }

    @Override
    public Integer saveSystemAuthAll(AuthSystemLabelReq req) {
        throw new UnsupportedOperationException("saveSystemAuthAll has no caller");
    }

    @Override
    public ResultPageBean pageListAuthSystem(AuthSystemLabelReq req) {
        throw new UnsupportedOperationException("pageListAuthSystem has no caller");
    }

    @Override
    public List<UserSystemLabelVo> queryUserLayout() {
        throw new UnsupportedOperationException("queryUserLayout has no caller");
    }

    @Override
    public List<Long> getSystemCustom() {
        throw new UnsupportedOperationException("getSystemCustom has no caller");
    }

    /**
     * Rows granted to the current user itself or to one of its roles, in its tenant.
     */
    @Override
    public QueryWrapper getUserAuthCon(QueryWrapper labelSystemAuthQueryWrapper) {
        // Matches the user's sid or its role sids against the auth_id column.
        return userCondition(labelSystemAuthQueryWrapper, "auth_id");
    }

    @Override
    public QueryWrapper getUserAuthSidCon(QueryWrapper queryWrapper) {
        // Same condition as above, but matched against the sid column.
        return userCondition(queryWrapper, "sid");
    }

    @Override
    public List<LabelSystemAuth> queryAuthListByCondition(List<Integer> type) {
        // The type filter is added only for a non-empty list, so a null or empty list returns
        // every type in the tenant.
        return list(Wrappers.<LabelSystemAuth>lambdaQuery()
                .eq(LabelSystemAuth::getTenantId, AppAuthContextHolder.getContext().getAuthoredUser().getTenantId())
                .in(CollectionUtils.isNotEmpty(type), LabelSystemAuth::getAuthType, type));
    }

    @Override
    public void addAuthLabelMap(Map<String, LabelSystemAuth> labelSystemAuthMap, UserAuthSystemLabelVo userAuthSystemLabelVo) {
        throw new UnsupportedOperationException("addAuthLabelMap has no caller in the build");
    }

    @SuppressWarnings("unchecked")
    private QueryWrapper userCondition(QueryWrapper wrapper, String column) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        List<Long> roleSids = new ArrayList<>();
        if (user.getRoles() != null) {
            for (Map<String, Object> role : user.getRoles()) {
                if (role.get("sid") != null) {
                    // Role sids may be held as numbers or strings, so each goes through its text
                    // form; a non-numeric sid throws NumberFormatException, and roles without a
                    // sid are skipped.
                    roleSids.add(Long.valueOf(String.valueOf(role.get("sid"))));
                }
            }
        }
        // The passed wrapper is changed in place and also returned.
        wrapper.eq("tenant_id", user.getTenantId());
        // Grouping inside and(...) keeps the OR in parentheses, giving tenant_id = ? AND
        // ((auth_type = USER AND column = sid) OR (auth_type = ROLE AND column IN role sids)), so
        // rows of other tenants never match.
        wrapper.and(w -> {
            // With the raw wrapper type the lambda parameter is untyped, so it is cast to reach
            // the nested and or calls.
            QueryWrapper<LabelSystemAuth> or = (QueryWrapper<LabelSystemAuth>) w;
            or.nested(u -> u.eq("auth_type", BizAuthTypeEnum.USER.getValue()).eq(column, user.getSid()));
            // Without roles only the user branch is added, so the user then matches only rows
            // granted to it directly.
            if (!roleSids.isEmpty()) {
                or.or(r -> r.eq("auth_type", BizAuthTypeEnum.ROLE.getValue()).in(column, roleSids));
            }
        });
        return wrapper;
    }
}
