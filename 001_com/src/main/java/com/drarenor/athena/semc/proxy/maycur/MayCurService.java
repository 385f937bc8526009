/*
 * Contract for the expense integration: sign an SSO token, turn a callback or to-do URL into an
 * SSO link, log in to get a token id, and read pages of data for a label system.
 */
package com.drarenor.athena.semc.proxy.maycur;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import org.springframework.http.ResponseEntity;

import java.util.List;
import java.util.Map;

public interface MayCurService {

    String getSsoToken(String userId, String appSecret, long timestamp);

    String getHomeSsoUrl(String callBackUrl, String appId, String userId, String ssoToken, long timestamp);

    ResponseEntity<Map> getTokenId(LabelSystemDataDto labelSystemDataDto, String userId);

    List<Map<String, Object>> listMayCurData(String tokenId, int pageNum, LabelSystemDataDto labelSystemDataDto);

    String getReplaceExistUrl(String toDoUrl, String appId, String userId, long timestamp, String ssoToken);
}
