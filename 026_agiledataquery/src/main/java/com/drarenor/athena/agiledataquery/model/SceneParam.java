/*
 * Declares no fields, so Lombok's @Data adds no accessors and any two instances compare equal.
 */
package com.drarenor.athena.agiledataquery.model;

import lombok.Data;

@Data
public class SceneParam {
}
