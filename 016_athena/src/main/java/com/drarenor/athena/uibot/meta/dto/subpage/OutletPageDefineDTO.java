/*
 * Holds one page definition as plain fields; Lombok generates accessors, a builder and both
 * constructors, with no checks on any value.
 */
package com.drarenor.athena.uibot.meta.dto.subpage;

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
public class OutletPageDefineDTO {
    private String id;
    private String code;
    private String tmTaskId; private String tmActivity;
    private String codeSource;
    private String codeType;
    private String category;
    private String pattern;
    private String pageCode;
    /**
     * Lombok names this boolean's accessors isShare() and setShare(), and it is false unless set.
     */
    private boolean isShare;
    private String shareCode;

}
