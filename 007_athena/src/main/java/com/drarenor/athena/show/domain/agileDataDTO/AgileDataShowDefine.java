/*
 * Groups a list of show-type entries, a list of show entries and one data tag into a single Lombok
 * data object.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileDataShowDefine {
    private List<AgileReportShowTypeDTO> showType;
    private List<AgileReportShow> show;
    private AgileDataTag dataTag;
}
