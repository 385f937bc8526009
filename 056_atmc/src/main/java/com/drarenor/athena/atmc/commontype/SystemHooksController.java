/*
 * Exposes two GET endpoints that split comma-separated page codes into a list and pass them to the
 * system hooks service. The first looks hooks up for the request's authenticated user, taken from
 * an optional request attribute, so it may be absent. The second also splits comma-separated
 * activity ids and looks hooks up by those instead. Blank input is answered with failure code -1
 * before the service is called, and the service result is wrapped unchanged in a success response.
 */
package com.drarenor.athena.atmc.commontype;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.commontype.service.SystemHooksService;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/commontype")
public class SystemHooksController {

	private static final Logger log = LoggerFactory.getLogger(SystemHooksController.class);
    @Autowired
    private SystemHooksService systemHooksService;

    /**
	 * 根据当前使用者进行系统切面取得
	 *
	 * @param pageCodes 页面代码集合
	 */
	@GetMapping("/getSystemHooks")
	public ResponseEntity<?> getSystemHooks(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestParam("pageCodes") String pageCodes) {
		// Only blank input is rejected; a value such as "," passes this check and then splits into
		// an empty list.
		if (StringUtils.isBlank(pageCodes)) {
			return ResponseEntityWrapper.wrapperFail(-1, "pageCodes is null");
		}
		// Commons split drops empty tokens, so "A,,B" yields [A, B], while spaces around a code
		// are kept as part of that code.
		List<String> pageCodeList = Arrays.asList(StringUtils.split(pageCodes, ","));
		List systemHooks = systemHooksService.getSystemHooks(user, pageCodeList);
		return ResponseEntityWrapper.wrapperOk(systemHooks);
	}

	/**
	 * 通过活动ID列表和页面代码列表获取系统切面列表。
	 *
	 * @param activityIds 逗号分隔的活动ID字符串。
	 * @param pageCodes   逗号分隔的页面代码字符串。
	 * @return ResponseEntity 包含系统切面列表的响应实体。
	 */
	@GetMapping("/getSystemHooksByActivityIds")
    public ResponseEntity<?> getSystemHooks(@RequestParam("activityIds") String activityIds, @RequestParam("pageCodes") String pageCodes) {
        // Both parameters are checked before either is split, so the service is called only when
        // both are non-blank.
        if (StringUtils.isBlank(activityIds)) {
            return ResponseEntityWrapper.wrapperFail(-1, "activityIds is null");
        }
        if (StringUtils.isBlank(pageCodes)) {
            return ResponseEntityWrapper.wrapperFail(-1, "pageCodes is null");
        }
        List<String> activityIdList = Arrays.asList(StringUtils.split(activityIds, ","));
        List<String> pageCodeList = Arrays.asList(StringUtils.split(pageCodes, ","));
        List systemHooks = systemHooksService.getSystemHooks(activityIdList, pageCodeList);
        return ResponseEntityWrapper.wrapperOk(systemHooks);
    }
}
