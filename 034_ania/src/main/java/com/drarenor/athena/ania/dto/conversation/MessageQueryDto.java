/*
 * Selects messages of one conversation by a list of message ids.
 */
package com.drarenor.athena.ania.dto.conversation;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MessageQueryDto {

    private String conversationId;

    private List<String> messageIds;
}
