/*
 * Registers the TransactionAop aspect as a bean only when the property athena.tx.enable is true
 * and the context holds no bean of that type yet.
 */
package com.drarenor.athena.framework.multitx;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "athena.tx", name = "enable", havingValue = "true")
public class AthenaTXAutoConfiguration {
	@ConditionalOnMissingBean
	@Bean
	public TransactionAop transactionAop() {
		return new TransactionAop();
	}
}
