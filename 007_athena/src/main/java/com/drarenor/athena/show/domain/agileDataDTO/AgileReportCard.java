/*
 * Lombok data holder pairing a card definition with a data filter.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

@Data
public class AgileReportCard {

    private AgileReportCardDTO cardDefine;
    private AgileDataFilter filter;

}
