/*
 * Enumerates card kinds by integer type; checkCardType validates an int against them.
 */
package com.drarenor.athena.adt.agileReport.constant;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;

/**
 * @description 卡片类型枚举
 */
public enum CardTypeEnum {
    /**
     * 任务卡片
     */
    TASK_CARD(1),
    /**
     * 项目卡片
     */
    PROJECT_CARD(2);

    private int type;

    CardTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns silently for 1 or 2. Any other value, e.g. 0 or 3, throws a BusinessException
     * carrying the localized "exception.support.card.type" message from the Spring-held
     * MessageUtils.
     */
    public static void checkCardType(int cardType){
        for(CardTypeEnum cardTypeEnum:CardTypeEnum.values()){
            if(cardTypeEnum.getType() == cardType){
                return;
            }
        }
        String errMsg = SpringUtil.getBean(MessageUtils.class).getMessage("exception.support.card.type");
        throw BusinessException.create(errMsg);
    }
}
