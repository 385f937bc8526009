/*
 * Wraps a single page definition for a request; Lombok generates accessors, a builder and
 * constructors, and pageDefine stays null unless set.
 */
package com.drarenor.athena.uibot.meta.dto.subpage.request;

import com.drarenor.athena.uibot.meta.dto.subpage.OutletPageDefineDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OutletPageReqDTO {

    private OutletPageDefineDTO pageDefine;
}
