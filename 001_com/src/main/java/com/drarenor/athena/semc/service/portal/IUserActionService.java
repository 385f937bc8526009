/*
 * Extends MyBatis-Plus IService for ActionFunctionMapping and adds one query that returns
 * ActionFunctionResp entries for the given AuthoredUser context.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.portal.ActionFunctionResp;
import com.drarenor.athena.semc.entity.portal.ActionFunctionMapping;

import java.util.List;

/**
 * <p>
 * 功能动作记录表 服务类
 * </p>
 *
 */
public interface IUserActionService extends IService<ActionFunctionMapping> {
    List<ActionFunctionResp> queryUserFunctionList(AuthoredUser userContext);
}
