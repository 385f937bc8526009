/*
 * Describes one show type entry: an integer value, title with seat and alias, section name,
 * biValue and filters.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileReportShowTypeInfoDTO {

    private Integer value;

    private String title;

    private String sectionName;

    private String biValue;

    private String titleSeat;

    private String titleAlias;

    private List<AgileDataFilter> filter;

}
