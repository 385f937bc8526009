/*
 * Extends Dimension with one actionId string, with Lombok-generated accessors.
 */
package com.drarenor.athena.knowledgegraph.po;

import com.drarenor.athena.knowledgegraph.domain2.base.Dimension;
import lombok.Data;

@Data
public class DimensionParam extends Dimension {

    private String actionId;
}
