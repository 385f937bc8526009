/*
 * Holds only a label style, reusing the nested CardConfigDTO.Config.Label.Style type and its
 * color.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import com.drarenor.athena.knowledgegraph.dto.CardConfigDTO;
import lombok.Data;

@Data
public class ReturnFieldVO {

    private CardConfigDTO.Config.Label.Style style;
}
