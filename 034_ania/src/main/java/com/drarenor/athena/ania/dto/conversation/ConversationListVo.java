/*
 * One page of conversations returned to a client, with the page number, page size and whether a
 * further page exists.
 */
package com.drarenor.athena.ania.dto.conversation;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConversationListVo {

    private Integer page;

    private Integer pageSize;

    private Boolean hasNextPage;

    private List<ConversationVo> conversationList;
}
