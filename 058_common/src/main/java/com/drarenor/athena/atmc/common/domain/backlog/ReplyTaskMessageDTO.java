package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.Data;

/**
 * ReplyTaskMessageDTO
 */
@Data
public class ReplyTaskMessageDTO {

}
