/*
 * Declares feedback operations on agile report answers: saving, deleting and replying to feedback
 * through one DTO type, each returning a Boolean, and reading stored result logs for a query.
 */
package com.drarenor.athena.ania.service.agile;

import com.drarenor.athena.ania.dto.agile.AgileDataFeedBackDto;
import com.drarenor.athena.ania.dto.agile.AgileDataFeedBackQueryDto;
import com.drarenor.athena.ania.mongo.domain.AgileDataResultLog;

import java.util.List;

public interface AgileReportFeedBackService {

    Boolean saveFeedback(AgileDataFeedBackDto agileDataFeedBackDto);

    Boolean deleteFeedback(AgileDataFeedBackDto agileDataFeedBackDto);

    Boolean answerBack(AgileDataFeedBackDto agileDataFeedBackDto);

    List<AgileDataResultLog> getFeedback(AgileDataFeedBackQueryDto dto);
}
