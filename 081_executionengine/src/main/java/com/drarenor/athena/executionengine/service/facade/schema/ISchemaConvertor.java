/*
 * Declares one void convert step on a SchemaTransDto, so any output goes through that argument or
 * through side effects.
 */
package com.drarenor.athena.executionengine.service.facade.schema;

import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;

/**
 * 进壹富接口数据schema
 */
public interface ISchemaConvertor {

	void convert(SchemaTransDto schemaTransDto);
}
