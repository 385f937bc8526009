/*
 * Empty interface with no methods; implementing it only tags a type.
 */
package com.drarenor.athena.executionengine.model.reporter;

public interface ReporterDto {

}
