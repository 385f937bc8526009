/*
 * Empty return type of getFileDownUrl, which always throws.
 */
package com.drarenor.athena.agiledataecho.proxy.ade.model;

import lombok.Data;

@Data
public class AgileDataEngineFileDownModel {
}
