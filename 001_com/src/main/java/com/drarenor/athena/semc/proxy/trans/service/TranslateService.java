/*
 * Contract for translating a text into a locale, with cached results.
 */
package com.drarenor.athena.semc.proxy.trans.service;

public interface TranslateService {

    String translateTextCache(String text, String locale);
}
