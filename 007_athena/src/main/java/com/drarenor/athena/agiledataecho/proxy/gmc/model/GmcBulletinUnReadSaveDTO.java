/*
 * Request body carrying the sid list for unread bulletins; validation rejects a null or empty
 * list.
 */
package com.drarenor.athena.agiledataecho.proxy.gmc.model;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 未读公告传参
 */
@Data
public class GmcBulletinUnReadSaveDTO {
    @NotEmpty(message = "版更提醒ID集合不能为空")
    List<String> sidList;
}
