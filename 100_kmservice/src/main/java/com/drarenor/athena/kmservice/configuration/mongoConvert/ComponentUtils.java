/*
 * Turns a JSON string into the structured component subclass selected by a type string.
 */
package com.drarenor.athena.kmservice.configuration.mongoConvert;

import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.StringUtils;
import com.drarenor.athena.domain.component.bo.MechanismPrincipleDetailComponentBO;
import com.drarenor.athena.domain.component.bo.MechanismVariableComponentBO;
import com.drarenor.athena.domain.component.bo.StructuredComponentBO;

public class ComponentUtils {


	/**
	 * An unknown type, including null because StringUtils.equals is null-safe, falls back to the
	 * base StructuredComponentBO. For example, type MechanismVariable yields a
	 * MechanismVariableComponentBO.
	 */
	public static StructuredComponentBO parseObject(String type,String jsonStr){
		if(StringUtils.equals(type,"MechanismPrincipleDetail")){
			return JSON.parseObject(jsonStr, MechanismPrincipleDetailComponentBO.class);
		}else if(StringUtils.equals(type,"MechanismVariable")){
			return JSON.parseObject(jsonStr, MechanismVariableComponentBO.class);
		}
		return JSON.parseObject(jsonStr, StructuredComponentBO.class);
	}


}
