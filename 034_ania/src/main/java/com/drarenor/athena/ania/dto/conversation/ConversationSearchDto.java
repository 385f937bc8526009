/*
 * Searches one conversation by keyword in pages; the page number defaults to 1 and the page size
 * to 20.
 */
package com.drarenor.athena.ania.dto.conversation;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConversationSearchDto {

    private String conversationId;

    private String keyword;

    private Integer pageNum = 1;

    private Integer pageSize = 20;
}
