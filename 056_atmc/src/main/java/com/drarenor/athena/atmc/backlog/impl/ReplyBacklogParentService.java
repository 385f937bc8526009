package com.drarenor.athena.atmc.backlog.impl;

import lombok.Data;

/**
 * ReplyBacklogParentService
 */
@Data
public class ReplyBacklogParentService {

}
