/*
 * Carries a prompt choice plus three optional lists of name/value pairs, buildable through the
 * Lombok builder or either constructor.
 */
package com.drarenor.athena.ania.dto.chatgpt;

import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.http.message.BasicNameValuePair;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class ChatGptRequest {

    /**
     * Checked only when a Bean Validation validator runs; the builder and setters still accept
     * null.
     */
    @NotNull
    private ChatGptPromptEnum prompt;

    private List<BasicNameValuePair> userParam;

    private List<BasicNameValuePair> systemParam;

    private List<BasicNameValuePair> typeParam;

}
