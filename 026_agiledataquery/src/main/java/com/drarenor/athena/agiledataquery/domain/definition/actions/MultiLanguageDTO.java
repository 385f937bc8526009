/*
 * Holds a text in three languages: simplified Chinese, traditional Chinese and English. Each
 * setter ignores null, keeping the earlier value. It removes double quotes and turns each newline
 * into a space before storing. It returns this, so calls can be chained, as in new
 * MultiLanguageDTO().setZh_CN(a).setEn_US(b).
 */
package com.drarenor.athena.agiledataquery.domain.definition.actions;

public class MultiLanguageDTO {
    /** Simplified Chinese Annotation */
    private String zh_CN;
    /** traditional Chinese annotation */
    private String zh_TW;
    /** English comment */
    private String en_US;

    public String getZh_CN() {
        return zh_CN;
    }

    public MultiLanguageDTO setZh_CN(String zh_CN) {
        // A null argument leaves the stored value untouched rather than clearing it.
        if(null == zh_CN){
            return this;
        }
        // Both regex patterns are literal characters here; for example, say "hi" with a newline
        // before there is stored as say hi there.
        if(zh_CN.contains("\"")){
            zh_CN = zh_CN.replaceAll("\"","");
        }
        if(zh_CN.contains("\n")){
            zh_CN = zh_CN.replaceAll("\n"," ");
        }
        this.zh_CN = zh_CN;
        return this;
    }

    public String getZh_TW() {
        return zh_TW;
    }

    public MultiLanguageDTO setZh_TW(String zh_TW) {
        if(null == zh_TW){
            return this;
        }
        if(zh_TW.contains("\"")){
            zh_TW = zh_TW.replaceAll("\"","");
        }
        if(zh_TW.contains("\n")){
            zh_TW = zh_TW.replaceAll("\n"," ");
        }
        this.zh_TW = zh_TW;
        return this;
    }

    public String getEn_US() {
        return en_US;
    }

    public MultiLanguageDTO setEn_US(String en) {
        if(null == en){
            return this;
        }
        if(en.contains("\"")){
            en = en.replaceAll("\"","");
        }
        if(en.contains("\n")){
            en = en.replaceAll("\n"," ");
        }
        this.en_US = en;
        return this;
    }
}
