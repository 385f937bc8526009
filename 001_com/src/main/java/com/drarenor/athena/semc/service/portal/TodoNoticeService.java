/*
 * Sends to-do notices, singly from a NoticeReq or in batch from a NoticeVO, each answering with an
 * HTTP response; unlike its neighbours it has no IService base.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.dto.portal.NoticeReq;
import com.drarenor.athena.semc.vo.portal.NoticeVO;

import org.springframework.http.ResponseEntity;

public interface TodoNoticeService {
    ResponseEntity<?> notice(NoticeReq noticeReq);

    ResponseEntity<?> noticeBat(NoticeVO noticeBatReq);
}
