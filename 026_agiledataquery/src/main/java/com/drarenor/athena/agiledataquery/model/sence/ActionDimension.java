/*
 * Wraps a list of dimension strings; ReportSceneDTO keeps a list of these.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import java.util.List;
import lombok.Data;

@Data
public class ActionDimension {

    private List<String> dimension;
}
