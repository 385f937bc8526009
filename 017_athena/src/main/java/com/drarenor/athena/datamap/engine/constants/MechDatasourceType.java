/*
 * Lists mechanism data source kinds, with decision as the only constant.
 */
package com.drarenor.athena.datamap.engine.constants;

public enum MechDatasourceType {
    decision,
}
