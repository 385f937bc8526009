/*
 * A message payload that names only the action it refers to.
 */
package com.drarenor.athena.executionengine.model.mq;

import lombok.Data;

@Data
public class CustomDto {
    private String actionId;
}
