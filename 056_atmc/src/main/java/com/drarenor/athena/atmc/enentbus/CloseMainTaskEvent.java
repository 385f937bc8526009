package com.drarenor.athena.atmc.enentbus;

import lombok.Data;

/**
 * CloseMainTaskEvent
 */
@Data
public class CloseMainTaskEvent {

}
