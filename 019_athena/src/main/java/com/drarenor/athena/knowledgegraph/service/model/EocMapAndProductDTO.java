/*
 * Lombok bean that pairs an EocMapDTO with a product name.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import lombok.Data;

@Data
public class EocMapAndProductDTO {

    private EocMapDTO eocMap;
    private String productName;

}
