/*
 * Marked with the AI_BOARD_ANALYZE type, this analyze flow fixes the prefix to aiBoard, so ids are
 * read from the msgExt keys aiBoardMessageId and aiBoardQuestionId.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.interfaces.AgileDataType;

import org.springframework.stereotype.Service;

/**
 * 对话看板问句实现类
 */
@Service
@AgileDataType(AgileDataEnum.AI_BOARD_ANALYZE)
public class AgileDataProcessAIBoardServiceImpl extends AgileDataProcessAnalyzeServiceImpl {

    public AgileDataProcessAIBoardServiceImpl() {
        super("aiBoard");
    }
}
