/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.drarenor.athena.ania.service.notice;

public interface NoticeVerifyService {
}
