package com.drarenor.athena.uibot.activity.parser;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 树状基础资料页的提交动作解析
 */
@Service
@Scope("prototype")
public class BaseDataTreeCombineSubmitActionParser extends BaseDataCombineSubmitActionParser {
}
