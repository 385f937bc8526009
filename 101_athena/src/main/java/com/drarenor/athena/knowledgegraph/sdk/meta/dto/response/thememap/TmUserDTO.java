/*
 * Wraps a list of participant identities; Lombok generates its accessors, a builder and
 * no-argument and all-argument constructors, and the list starts as null.
 */
package com.drarenor.athena.knowledgegraph.sdk.meta.dto.response.thememap;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class TmUserDTO {

    /**
     * 可能存在多个身份, 通过上下文进行识别
     */
    List<TmUserIdentityDTO> identities;
}
