/*
 * Enumerates assistant publish channels; each constant carries a lowercase string code returned by
 * getCode.
 */
package com.drarenor.athena.ania.common.enums;

/**
 * 助理发布渠道
 */
public enum PublishAssistantChannel {
    SKC("skc");

    private String code;

    public String getCode(){return this.code;}

    PublishAssistantChannel(final String code){
        this.code=code;
    }
}
