/*
 * Contract to set, read and clear a ReadWriterDto describing the current data source choice.
 */
package com.drarenor.athena.framework.rw.context;

import com.drarenor.athena.framework.rw.dto.ReadWriterDto;

public interface RWContext {
	void setDataSourceType(ReadWriterDto readWriterDto);
	ReadWriterDto getDataSourceType();
	void clearDataSourceType();
}
