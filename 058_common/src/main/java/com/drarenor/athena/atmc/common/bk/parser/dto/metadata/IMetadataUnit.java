/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

public interface IMetadataUnit {

}
