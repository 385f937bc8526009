/*
 * Returns the bmdEnvMap string from the thirdModule of the first Env whose env equals the given
 * name. It returns "" when the list is empty, when nothing matches or when thirdModule is null.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.Env;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class BmdEnvMapUtil {
	public String getBmdEnv(List<Env> envs, String env) {
		if (CollectionUtils.isEmpty(envs)) {
			return "";
		}

		// StringUtils.equals is null-safe, so a null env matches entries whose env is also null.
		List<Env> collect = envs.stream().filter(e -> StringUtils.equals(e.getEnv(), env)).collect(Collectors.toList());

		if (CollectionUtils.isEmpty(collect)) {
			return "";
		}

		Env curr = collect.get(0);
		JSONObject thirdModule = curr.getThirdModule();
		if (Objects.nonNull(thirdModule)) {
			// Yields null, not "", when thirdModule lacks the key.
			return thirdModule.getString("bmdEnvMap");
		}

		return "";
	}
}
