/*
 * Holds only which CommandEnum value a request carries, with Lombok accessors and a no-args
 * constructor.
 */
package com.drarenor.athena.ania.dto.chatgpt.command;

import com.drarenor.athena.ania.common.enums.CommandEnum;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BaseCommand {

    private CommandEnum command;
}
