package com.drarenor.athena.semc.vo.maycur;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Request body carrying an encrypted parameter string alongside the callout parameters object;
 * either may be null.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MaycurTodoNoticeReq implements Serializable {
    private String encryptParams;
    private MaycurCalloutParamsReq calloutParams;
}
