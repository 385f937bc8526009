/*
 * Declares two reads over digital staff, one returning a list of DigitalStaffDto and one a single
 * DigitalStaffSumInfoDto; both results are typed, where most sibling services return Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.DigitalStaffDto;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.DigitalStaffSumInfoDto;

import java.util.List;

public interface IDigitalStaffService extends DWService {
    List<DigitalStaffDto> getList() throws Exception;
    DigitalStaffSumInfoDto getVisualizeList() throws Exception;
}
