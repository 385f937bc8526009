/*
 * Runs once after the Spring context has started. It loads the environment map from EnvService,
 * stores it in PreLoadData so that map is filled before request handling reads it, and logs the
 * map.
 */
package com.drarenor.athena.athenadeployer;

import com.drarenor.athena.athenadeployer.constant.PreLoadData;
import com.drarenor.athena.athenadeployer.service.EnvService;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ApplicationPostTask implements ApplicationRunner {
	@Autowired
	private PreLoadData preLoadData;

	@Autowired
	private EnvService envService;
	
	@Override
	public void run(ApplicationArguments args) {
		Map<String, String> allEnvMap = envService.getAllEnvMap();
		preLoadData.setEnvUrl(allEnvMap);
		log.info("环境信息初始化信息如下："+allEnvMap);
	}
}
