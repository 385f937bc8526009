/*
 * Delegates both hook lookups to the theme map service, either by the user's tenant id or by
 * activity ids, each together with the page codes. The tenant lookup turns one specific server
 * error code into an empty result. Every other failure from that lookup is rethrown, and the
 * non-HttpServerErrorException ones are logged first.
 */
package com.drarenor.athena.atmc.commontype.serviceImpl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.AppError;
import com.drarenor.athena.atmc.commontype.service.SystemHooksService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;

import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpServerErrorException;

@Service
public class SystemHooksServiceImpl implements SystemHooksService {

	private static final Logger log = LoggerFactory.getLogger(SystemHooksServiceImpl.class);

	@Autowired
	private ThemeMapService themeMapService;

	/**
	 * 根据当前使用者进行系统切面取得
	 *
	 * @param pageCodes 页面代码集合
	 */
	@Override
	public List getSystemHooks(AuthoredUser user, List<String> pageCodes) {

		// Starts as an empty list so that the suppressed error case returns an empty list rather
		// than null.
		List systemHooks = Lists.newArrayList();

		try {
			systemHooks = themeMapService.getSystemHooksByTenantId(user.getTenantId(), pageCodes);
		} catch (HttpServerErrorException e) {
			//错误码为 P.KG.500.0006 时不抛异常，只返回空列表
			BaseResultDTO<Object> error = AppError.getBaseResultA(e);
			// Any other error code is rethrown without logging, because an exception thrown inside
			// a catch block is not caught by the sibling catch below.
			if (!"P.KG.500.0006".equals(error.getErrorCode())) {
				throw e;
			}
		} catch (Exception e) {
			log.error("An error occurred while getSystemHooksByTenantId", e);
			throw e;
		}
		return systemHooks;
	}

	/**
	 * 根据活动ID列表和页面代码列表获取系统切面列表。
	 *
	 * @param activityIds 活动ID列表
	 * @param pageCodes   页面代码列表
	 * @return 系统切面列表
	 */
	@Override
	public List getSystemHooks(List<String> activityIds, List<String> pageCodes) {
		// Passes straight through, with none of the error-code handling that the tenant lookup
		// applies.
		return themeMapService.getSystemHooksByActivityIds(activityIds, pageCodes);
	}
}
