package com.drarenor.athena.domain.user;

import lombok.Data;

/**
 * 切换租户后的用户
 */
@Data
public class UserDO {
}
