/*
 * Implements the empty contract and carries no fields or methods of its own.
 */
package com.drarenor.athena.ania.service.notice.impl;

import com.drarenor.athena.ania.service.notice.NoticeVerifyService;

public class NoticeVerifyServiceImpl implements NoticeVerifyService {

}
