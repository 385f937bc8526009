/*
 * Wraps a single board id in a Lombok data class.
 */
package com.drarenor.athena.show.domain.dynamicLayout;

import lombok.Data;

@Data
public class BordDynamicDTO {

    private String boardId;
}
