/*
 * Mongo-side class with no fields and no @Document mapping.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import lombok.Data;

@Data
public class EchoExperienceRoleConfigData {
}
