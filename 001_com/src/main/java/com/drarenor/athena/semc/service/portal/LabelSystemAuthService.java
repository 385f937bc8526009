/*
 * Extends MyBatis-Plus IService for LabelSystemAuth. It adds single and bulk saves of system
 * authorization, paged listing, the user's layout and custom system ids, and helpers that add
 * user-based conditions to a QueryWrapper. It also adds a helper that fills a map of auth entries
 * keyed by string.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.entity.portal.LabelSystemAuth;
import com.drarenor.athena.semc.vo.common.AuthSystemLabelReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemReq;
import com.drarenor.athena.semc.vo.common.UserAuthSystemLabelVo;
import com.drarenor.athena.semc.vo.common.UserSystemLabelVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 系统标签授权 服务
 */
public interface LabelSystemAuthService extends IService<LabelSystemAuth> {
    public Integer saveSystemAuth(BizObjAuthRelBatchSystemReq bizObjAuthRelBatchReq);

    Integer saveSystemAuthAll(AuthSystemLabelReq req);

    /**
     * Declares the java.util.concurrent checked exceptions ExecutionException and
     * InterruptedException, so callers must catch or propagate them.
     */
    ResultPageBean pageListAuthSystem(AuthSystemLabelReq req) throws ExecutionException, InterruptedException;

    List<UserSystemLabelVo> queryUserLayout();

    List<Long> getSystemCustom();

    /**
     * Takes and returns a raw QueryWrapper, so user conditions can be added to a caller's query.
     * The signature does not fix whether the same instance comes back.
     */
    QueryWrapper getUserAuthCon(QueryWrapper labelSystemAuthQueryWrapper);

    QueryWrapper getUserAuthSidCon(QueryWrapper queryWrapper);

    List<LabelSystemAuth> queryAuthListByCondition(List<Integer> type);

    /**
     * Returns nothing, so any effect shows only in the passed map or the value object.
     */
    void addAuthLabelMap(Map<String, LabelSystemAuth> labelSystemAuthMap, UserAuthSystemLabelVo userAuthSystemLabelVo);
}
