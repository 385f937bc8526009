/*
 * Wraps a list of dimension strings.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import java.util.List;
import lombok.Data;

@Data
public class ActionDimension {

    private List<String> dimension;
}
