/*
 * @Data pair of strings with a no-arg constructor and an all-args constructor that takes msg, then
 * actionId.
 */
package com.drarenor.athena.athenadeployer.http.deployService.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ESP action 切换结果：说明与 action id
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EspActionIdSwitchResDto {
    private String msg;
    private String actionId;
}
