/*
 * Holds one text in three locales. Each setter returns this so calls can be chained, and it strips
 * double quotes and turns newlines into spaces before storing.
 */
package com.drarenor.athena.dto;

public class MultiLanguageDTO {

  private String zh_CN;

  private String zh_TW;

  private String en_US;

  public String getZh_CN() {
    return zh_CN;
  }

  public MultiLanguageDTO setZh_CN(String zh_CN) {
    // A null argument leaves the stored value unchanged and still returns this, so a chain keeps
    // going. For example, the input say "hi" followed by a newline and now is stored as say hi
    // now.
    if (null == zh_CN) {
      return  this;
    }
    if (zh_CN.contains("\"")) {
      zh_CN = zh_CN.replaceAll("\"", "");
    }
    if (zh_CN.contains("\n")) {
      zh_CN = zh_CN.replaceAll("\n", " ");
    }
    this.zh_CN = zh_CN;
    return this;
  }

  public String getZh_TW() {
    return zh_TW;
  }

  public MultiLanguageDTO setZh_TW(String zh_TW) {
    if (null == zh_TW) {
      return  this;
    }
    if (zh_TW.contains("\"")) {
      zh_TW = zh_TW.replaceAll("\"", "");
    }
    if (zh_TW.contains("\n")) {
      zh_TW = zh_TW.replaceAll("\n", " ");
    }
    this.zh_TW = zh_TW;
    return this;
  }

  public String getEn_US() {
    return en_US;
  }

  public MultiLanguageDTO setEn_US(String en) {
    if (null == en) {
      return this;
    }
    if (en.contains("\"")) {
      en = en.replaceAll("\"", "");
    }
    if (en.contains("\n")) {
      en = en.replaceAll("\n", " ");
    }
    this.en_US = en;
    return this;
  }
}
