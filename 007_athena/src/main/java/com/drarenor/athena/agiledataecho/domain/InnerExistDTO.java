/*
 * Carries two nullable Boolean flags, so each can also be unset. Lombok supplies accessors,
 * constructors and a builder.
 */
package com.drarenor.athena.agiledataecho.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class InnerExistDTO {
    /*
    是否为注册用户
     */
    Boolean isRegister;

    /*
    是否为内部用户
     */
    Boolean internal;
}
