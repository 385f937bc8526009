/*
 * Converts a ComponentBO into a generic fastjson JSONObject by serializing it to a JSON string and
 * parsing that string back.
 */
package com.drarenor.athena.kmservice.configuration.mongoConvert;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.domain.component.bo.ComponentBO;

import org.springframework.core.convert.converter.Converter;

public class ComponentWrite implements Converter<ComponentBO, Object> {
	@Override
	public Object convert(ComponentBO source) {
		return JSON.parseObject(JSON.toJSONString(source));
	}
}
