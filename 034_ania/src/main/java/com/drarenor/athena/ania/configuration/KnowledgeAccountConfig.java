/*
 * Binds the knowledge.* settings: an attachment switch and a comma-separated list of assistant
 * names.
 */
package com.drarenor.athena.ania.configuration;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * @Description: 知识库账号设置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "knowledge")
public class KnowledgeAccountConfig {

    /**
     * 是否关联自定义知识库的文件作为附件的开关
     */
    private boolean referencedAttachmentSwitch;

    /**
     * 在"是否关联自定义知识库的文件作为附件的开关不为true的情况"，进行的判定，用于ma、mf类型的ME助理
     * 以ME助理英文名切割为array
     */
    private String referencedAttachmentAssistants;

    /**
     * Replaces the Lombok getter and splits the value on commas without trimming, so "ma1, mf2"
     * gives "ma1" and " mf2". A blank or missing value returns null, and the returned list is
     * fixed-size.
     */
    public List<String> getReferencedAttachmentAssistants(){

        if(StringUtils.isNotBlank(referencedAttachmentAssistants)){
            String [] split = referencedAttachmentAssistants.split(",");
            return Arrays.asList(split);
        }

        return null;
    }
}
