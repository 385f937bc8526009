/*
 * Application a user is authorised for; Jackson reads and writes expiredTime as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.drarenor.athena.manager.cac.sdk.meta.dto.response;

import java.time.LocalDateTime;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

/**
 * 用户被授权的应用
 */
@Data
public class UserAppDTO {
    private String id;
    private String name;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime expiredTime;
}
