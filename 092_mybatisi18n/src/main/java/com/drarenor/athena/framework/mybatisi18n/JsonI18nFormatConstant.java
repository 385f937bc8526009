/*
 * Declares three named string constants usable wherever this interface is referenced.
 */
package com.drarenor.athena.framework.mybatisi18n;

public interface JsonI18nFormatConstant {
    String I18N_MYBTAIS_LOCAL = "local";

    String I18N_MYBTAIS_CONTEXT = "context";

    String I18N_MYBTAIS_NONE = "none";
}
