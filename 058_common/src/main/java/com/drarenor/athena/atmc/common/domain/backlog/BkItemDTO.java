/*
 * Builder-built value object tying a card id and tenant to one generated item, held as JSON and as
 * text.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import net.sf.json.JSONObject;

/**
 * <p>Description: generated bk item of a card</p>
 */
@Builder
@Data
@ToString
public class BkItemDTO {

    private Long cardId;

    private String tenantId;

    private JSONObject bk;

    /**
     * Text form of the item, set separately from bk; nothing here derives one from the other.
     */
    private String bkContent;

    private String entityName;

    private String type;
}
