package com.drarenor.athena.atmc.notice;

import lombok.Data;

/**
 * NoticeMessageUtil
 */
@Data
public class NoticeMessageUtil {

}
