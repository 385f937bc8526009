/*
 * Declares one operation that maps an export input to a list of export data entries.
 */
package com.drarenor.athena.executionengine.service.facade.export;

import com.drarenor.athena.executionengine.dto.ExportDataDto;
import com.drarenor.athena.executionengine.model.input.ExportInput;

import java.util.List;

public interface IExportFacade {

    List<ExportDataDto> exportData(ExportInput input);
}
