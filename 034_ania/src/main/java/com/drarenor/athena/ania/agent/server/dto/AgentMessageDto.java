/*
 * Data holder for an agent message: text, content and ext strings, plus a list of attachments.
 */
package com.drarenor.athena.ania.agent.server.dto;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AgentMessageDto {

    private String text;

    private String content;

    private String ext;

    private List<MsgAttachmentDto> attachment;
}
