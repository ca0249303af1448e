/*
 * Implements Spring's hook for picking the transaction manager behind annotation-driven
 * transactions; this implementation supplies none and returns null.
 */
package cn.nornerio.core.config.db.transaction;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

public class TransactionConfig implements TransactionManagementConfigurer {

	@Override
	public PlatformTransactionManager annotationDrivenTransactionManager() {
		return null;
	}
}
