/*
 * Pairs a list of AppTaskRel entries with one CardOrder, as a Lombok data holder with generated
 * accessors.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import com.drarenor.athena.agiledataquery.domain.application.AppTaskRel;
import lombok.Data;

import java.util.List;

@Data
public class AppRelationVO {

    private List<AppTaskRel> appTaskRelList;

    private CardOrder cardOrder;


}
