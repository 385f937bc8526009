/*
 * Pairs a template command with a chat question in one value, with Lombok constructors and
 * accessors.
 */
package com.drarenor.athena.ania.dto;

import com.drarenor.athena.ania.dto.chatgpt.command.BaseCommand;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BusinessCreateProjectDto {

    private BaseCommand templateCommand;
    private HisAssistantChatDto question;
}
