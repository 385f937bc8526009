/*
 * Spring component that exposes the eocUrl property through a static accessor, so code outside
 * injection can read it via getInstance().
 */
package com.drarenor.athena.knowledgegraph.constant;

import com.drarenor.athena.appcore.util.SpringUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.stereotype.Component;

@Component
@EnableAutoConfiguration
public class PropertiesConstants
{
	private static PropertiesConstants instance;


	@Value("${eocUrl}")
	private String eocUrl;




	private PropertiesConstants()
	{

	}
	/**
	 * Looks up the bean from the Spring context on the first call and caches it, so the context
	 * must already be started.
	 */
	public static PropertiesConstants getInstance()
	{
		if(instance == null)
		{
			instance = SpringUtil.getBean(PropertiesConstants.class);
		}
		return instance;
	}

	public void setEocUrl(String eocUrl) {
		this.eocUrl = eocUrl;
	}

	public String getEocUrl() {
		return eocUrl;
	}
}
