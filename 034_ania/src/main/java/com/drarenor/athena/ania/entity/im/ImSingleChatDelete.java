/*
 * Identifies one single-chat message to delete by its two parties, message id and send time.
 */
package com.drarenor.athena.ania.entity.im;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ImSingleChatDelete {

    private String from;

    private String to;

    private String msgId;

    private Long msgSendTime;
}
