/*
 * Abstract base for API-backed data sources; equality ignores superclass fields.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
public abstract class ApiDataSource extends DataSourceBase {

}
