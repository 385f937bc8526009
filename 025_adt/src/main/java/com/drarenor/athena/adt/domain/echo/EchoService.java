/*
 * Declares a service for submitting echo events, with a separate variant that stores them in
 * MongoDB. It also covers charging-change lookups, metric debug messages, and
 * create/read/update/delete calls for agile data files, auto data reports and AI boards. Reads and
 * deletes take a free-form parameter map, while writes take a DTO and return a Boolean success
 * flag.
 */
package com.drarenor.athena.adt.domain.echo;

import com.drarenor.athena.adt.domain.dto.AgileDataFileShowDTO;
import com.drarenor.athena.adt.domain.dto.SnapDataInfoDTO;
import com.drarenor.athena.adt.domain.dto.aiBoard.AIBoardDTO;
import com.drarenor.athena.adt.domain.dto.autoData.AgileDataAutoDataDTO;
import com.drarenor.athena.adt.domain.dto.echo.AgileDataFileDTO;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

public interface EchoService {
    /**
     * Identifies the caller by a user token rather than a user id, unlike the file and board
     * methods below.
     */
    void echoSubmit(EchoSubmitReq req, String appId, String userToken);

    /**
     * echo提交埋点消息，mongodb存储
     */
    void echoMongodbSubmit(EchoSubmitReq req, String appId, String userToken);

    Boolean echoChangeCharging(String userId, String appId);

    /**
     * Takes a token and a user id but no application id, unlike the other methods here.
     */
    void sendMetricDebugMessage(Map<String, Object> message, String token, String userId);

    Boolean addAgileDataFile(AgileDataFileDTO fileDto,String appId, String userId);

    Boolean updateAgileDataFile(AgileDataFileDTO fileDto, String appId, String userId);

    AgileDataFileDTO getAgileDataFile(Map<String, Object> params, String appId, String userId);

    Boolean deleteAgileDataFile(Map<String, Object> params, String appId, String userId);

    AgileDataFileShowDTO getAgileDataFileShow(Map<String, Object> params, String appId, String userId);

    /**
     * The auto data report calls take an AuthoredUser in place of separate app and user ids; the
     * get call also takes the DTO as its query.
     */
    Boolean updateAutoDataReport(AuthoredUser authoredUser, AgileDataAutoDataDTO autoDataDTO);

    AgileDataAutoDataDTO getAutoDataReport(AuthoredUser authoredUser, AgileDataAutoDataDTO autoDataDTO);

    Boolean saveAutoDataReport(AuthoredUser authoredUser, AgileDataAutoDataDTO autoDataDTO);

    Boolean updateAIBoard(AIBoardDTO aiBoardDTO, String appId, String userId);

    AIBoardDTO getAIBoard(Map<String, Object> params, String appId, String userId);

    Boolean deleteAIBoard(Map<String, Object> params, String appId, String userId);

    Boolean addAIBoard(AIBoardDTO aiBoardDTO, String appId, String userId);

    /**
     * Returns a boxed Integer show type for the given snapshot data.
     */
    Integer getSceneShowType(SnapDataInfoDTO snapDataInfoDTO, String appId, String userId);
}
