/*
 * Empty query type with no fields to filter on.
 */
package com.drarenor.athena.agiledataecho.dto;

import lombok.Data;

@Data
public class EchoExperienceRoleConfigDataQueryDTO {
}
