/*
 * Request body listing unread update-reminder IDs to save; the list must be non-empty.
 */
package com.drarenor.athena.ania.dto.gmc;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * gmc未读版更提醒参数
 */
@Data
public class GmcBulletinUnReadSaveDTO {

    @NotEmpty(message = "版更提醒ID集合不能为空")
    List<String> sidList;
}
