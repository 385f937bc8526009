/*
 * Empty response type; @Data still adds equals, hashCode and toString, which have no fields to
 * compare.
 */
package com.drarenor.athena.uibot.meta.dto.subpage.response;

import lombok.Data;

@Data
public class DynamicFormAdapterDefineRespDTO {
}
