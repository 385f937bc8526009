/*
 * Asks for a page of conversations of one query type. Unset values stay null because none has a
 * default.
 */
package com.drarenor.athena.ania.dto.conversation;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConversationQueryDto {

    private Integer queryType;

    private Integer page;

    private Integer pageSize;
}
