/*
 * Plain bean pairing a result type with a message, built through the all-args constructor or
 * setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ESP action 切换结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EspActionIdSwitchResDto {

    private String type;

    private String msg;
}
