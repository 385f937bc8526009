package com.drarenor.athena.atmc.user.model.dto;

import lombok.Data;

/**
 * UserInfoDTO
 */
@Data
public class UserInfoDTO {

}
