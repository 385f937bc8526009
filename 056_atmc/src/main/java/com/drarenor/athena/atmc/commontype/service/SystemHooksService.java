package com.drarenor.athena.atmc.commontype.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

/**
 * Two lookups of system hooks: one scoped by the current user's tenant, one by explicit activity
 * ids.
 */
public interface SystemHooksService {

    /**
	 * 根据当前使用者进行系统切面取得
	 *
	 * @param pageCodes 页面代码集合
	 */
	List getSystemHooks(AuthoredUser user, List<String> pageCodes);

	/**
	 * 根据活动ID集合和页面代码集合获取系统挂钩列表。
	 *
	 * @param activityIds 活动ID集合
	 * @param pageCodes   页面代码集合
	 * @return 系统挂钩列表
	 */
	List getSystemHooks(List<String> activityIds, List<String> pageCodes);
}
