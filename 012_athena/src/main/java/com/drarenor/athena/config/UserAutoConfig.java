/*
 * Spring Boot auto-configuration bound to properties under "designer.user". It holds the whiteList
 * string, with accessors generated by @Data so binding can set it. It also registers a
 * UserAuthService as the UserAuthProvider, but only when the context defines no other bean of that
 * type.
 */
package com.drarenor.athena.config;

import com.drarenor.athena.http.DeployServiceV2ApiHelper;
import com.drarenor.athena.http.IamServiceApiHelper;
import com.drarenor.athena.mapper.UserConvertMapper;
import com.drarenor.athena.service.user.UserAuthProvider;
import com.drarenor.athena.service.user.impl.UserAuthService;

import lombok.Data;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

@Data
@AutoConfiguration
@ConfigurationProperties(prefix = "designer.user")
public class UserAutoConfig {

    /** 需要放行的url列表 */
    private String whiteList;

    /** 构建用户模块设置的Bean */
    @Bean
    @ConditionalOnMissingBean(UserAuthProvider.class)
    public UserAuthProvider userLoginInterface(IamServiceApiHelper iamServiceApiHelper,
                                               UserConvertMapper userConvertMapper,
                                               ModuleConfig moduleConfig,
                                               DeployServiceV2ApiHelper deployServiceV2ApiHelper) {
        // The four collaborators come from the context; any application-defined UserAuthProvider
        // replaces this bean entirely, so none of these arguments is used then.
        return new UserAuthService(
                iamServiceApiHelper,
                userConvertMapper,
                moduleConfig,
                deployServiceV2ApiHelper
        );
    }
}
