/*
 * Batch request for saving custom plugins: a non-empty list of entries, each naming an assistant
 * and version and carrying one to ten raw plugin maps.
 */
package com.drarenor.athena.ania.dto.dialogue;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class AssistantPluginSaveDto {

    /**
     * Size treats null as valid, so NotNull is what rejects a missing list, and both report the
     * same message.
     */
    @NotNull(message = "plugins不能为空")
    @Size(message = "plugins不能为空", min = 1)
    @Valid
    private List<Plugin> plugins;

    @Data
    public static class Plugin {
        @NotBlank(message = "assistantId不能为空")
        private String assistantId;

        @NotBlank(message = "version不能为空")
        private String version;

        /**
         * A list of 0 or 11 maps fails, while 1 through 10 pass.
         */
        @NotNull(message = "pluginCustoms不能为空")
        @Size(min = 1, max = 10, message = "pluginCustoms的元素数量需在1-10个之间")
        private List<Map> pluginCustoms;
    }


}
