/*
 * Wraps a list of import statistics; Lombok generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.atdm.importstatistics;

import com.drarenor.athena.atdm.importstatistics.entity.ImportStatistics;
import lombok.Data;

import java.util.List;

@Data
public class ActivityStatistics {

    private List<ImportStatistics> importStatisticsList;

}
