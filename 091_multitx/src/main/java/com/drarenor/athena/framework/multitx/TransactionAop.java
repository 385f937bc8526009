/*
 * Makes one main method and its sub-transaction methods commit or roll back together.
 * mainIntercept registers a shared context under the current thread's name and then runs the main
 * method. Each sonIntercept finds that context through the thread-local name, opens a new
 * transaction, runs its body, detaches the transaction from its thread and counts the latch down.
 * Once the latch opens, the main thread rebinds every transaction and commits them all, or rolls
 * them all back if any step failed. It then rethrows the most recently recorded failure.
 */
package com.drarenor.athena.framework.multitx;

import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

@Aspect
@ConditionalOnProperty(prefix = "athena.tx", name = "enable", havingValue = "true")
public class TransactionAop {


	private static final Logger log = LoggerFactory.getLogger(TransactionAop.class);

	/**
	 * Shared contexts keyed by the main thread's name; an entry is put by preInitContext and
	 * removed only after the commit or rollback loop.
	 */
	private static final Map<String,MultiTransactionContext> contextMap = new ConcurrentHashMap<>();

	/**
	 * Carries the main thread's name to sub-transaction threads so they can find the shared
	 * context, counting each task a Ttl wrapper captures it for and each thread that inherits it.
	 */
	private static final JaThreadLocal<TransactionThreadContext> contextHolder = new JaThreadLocal<TransactionThreadContext>() {
		@Override
		public TransactionThreadContext copy(TransactionThreadContext parentValue) {
			return countHandOn(parentValue, MultiTransactionContext::getCapturedCount);
		}

		@Override
		protected TransactionThreadContext childValue(TransactionThreadContext parentValue) {
			return countHandOn(parentValue, MultiTransactionContext::getInheritedCount);
		}
	};

	/**
	 * Opens every sub-transaction and later commits or rolls back each of them on the main thread.
	 */
	@Autowired
	private PlatformTransactionManager transactionManager;

	/**
	 * Bumps the chosen counter on the main thread's context, if it is still registered, and
	 * returns the same holder object, so every receiving thread sees the main thread's name.
	 */
	private static TransactionThreadContext countHandOn(TransactionThreadContext parentValue, Function<MultiTransactionContext, AtomicInteger> counter) {
		MultiTransactionContext context = contextMap.get(parentValue.getThreadName());
		if (context != null) {
			counter.apply(context).incrementAndGet();
		}
		return parentValue;
	}

	@Around("@annotation(mainTransaction)")
	public void mainIntercept(final ProceedingJoinPoint joinPoint, MainTransaction mainTransaction) throws Throwable {
		// The latch count comes from MainTransaction.value; await blocks until that many
		// sub-transactions finish, or, when the main method throws, as many as it launched if fewer.
		MultiTransactionContext context = this.preInitContext(mainTransaction);

		//执行主线程逻辑
		try {
			// A failure here still leads to the wait, so sub-transactions that are already running
			// finish and are then rolled back.
			joinPoint.proceed();
		} catch (Throwable e) {
			context.getExceptionVector().add(0,e);
			context.getRollBackFlag().set(true);
			//主线程异常时未发起的子事务不再等待；Ttl线程池每个任务至多新建一个线程，故提交数与新建线程数取较多者
			int launched = Math.max(context.getCapturedCount().get(), context.getInheritedCount().get()) + context.getDirectCount().get();
			// Example: value 5, captured 2, inherited 1 and direct 1 give launched = max(2,1)+1 =
			// 3, so the loop counts down twice and await waits only for those three subs.
			for (int i = launched; i < mainTransaction.value(); i++) {
				context.getSubDownLatch().countDown();
			}
		}

		//主线程等待子线程结束
		context.getSubDownLatch().await();

		//事务处理
		for (TransactionStatus status : context.getTransactionStatuses()) {
			// Rebinds the resources and synchronizations that the sub thread detached, because
			// Spring's transaction state is bound to threads; each binder is stored before its
			// countDown, so it is in place once await returns.
			context.getResourceBinders().get(status).run();
			// One failure anywhere, in the main method or in any sub, rolls back every
			// sub-transaction; otherwise all of them commit.
			if (context.getRollBackFlag().get()) {
				transactionManager.rollback(status);
			} else {
				transactionManager.commit(status);
			}
		}
		// The context is removed only after every status is settled; sub methods that start later
		// under this name then run without coordination.
		contextMap.remove(Thread.currentThread().getName());
		contextHolder.remove();

		//抛出异常
		if (!CollectionUtils.isEmpty(context.getExceptionVector())) {
			// Each failure is inserted at index 0, so this rethrows the one recorded last.
			throw context.getExceptionVector().get(0);
		}
	}

	@Around("@annotation(subTransaction)")
	public void sonIntercept(final ProceedingJoinPoint joinPoint, SubTransaction subTransaction) throws Throwable {
		// A thread that never received the holder looks up an empty name; when no context is
		// found, the method runs outside the coordination.
		TransactionThreadContext transactionThreadContext = contextHolder.get();
		String threadName = transactionThreadContext == null ? "" : transactionThreadContext.getThreadName();
		MultiTransactionContext context = contextMap.get(threadName);
		if (context == null) {
			//未找到主事务上下文时直接执行，不做任何特殊处理
			joinPoint.proceed();
			return;
		}
		// A sub called on the main thread itself was neither captured by a wrapper nor inherited
		// by a new thread, so it is counted separately for mainIntercept's launched total.
		if (threadName.equals(Thread.currentThread().getName())) {
			//主线程内直接调用的子事务
			context.getDirectCount().incrementAndGet();
		}
		CountDownLatch sonDownLatch = context.getSubDownLatch();
		AtomicBoolean rollBackFlag = context.getRollBackFlag();
		Vector<Throwable> exceptionVector = context.getExceptionVector();

		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		// 事务传播行为，开启新事务
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionStatus status;
		try {
			// If no transaction can be opened, the failure is recorded and the latch is still
			// counted down so the main thread's wait is not left one short; no status is added for
			// this call.
			status = transactionManager.getTransaction(def);
		} catch (Throwable e) {
			exceptionVector.add(0,e);
			rollBackFlag.set(true);
			sonDownLatch.countDown();
			return;
		}
		// Added before the body runs, so the main thread settles this transaction even if the body
		// throws.
		context.getTransactionStatuses().add(status);
		try {
			joinPoint.proceed();
		} catch (Throwable e) {
			exceptionVector.add(0,e);
			rollBackFlag.set(true);
		} finally {
			// Detaching in finally, before countDown, stores the binder before the main thread can
			// pass await and frees this thread of the transaction for later work.
			context.getResourceBinders().put(status, detachTransaction());
			sonDownLatch.countDown();
		}
	}

	/**
	 * Takes the open transaction off this thread; the returned binder puts it on the thread that
	 * commits or rolls it back.
	 */
	private static Runnable detachTransaction() {
		// Copied first, because unbinding each key changes the thread's bound map while it would
		// be iterated.
		Map<Object, Object> resources = new HashMap<>(TransactionSynchronizationManager.getResourceMap());
		// Captured before clear(), which ends this thread's synchronization registration.
		List<TransactionSynchronization> synchronizations = TransactionSynchronizationManager.getSynchronizations();
		resources.keySet().forEach(TransactionSynchronizationManager::unbindResource);
		TransactionSynchronizationManager.clear();
		return () -> {
			resources.forEach(TransactionSynchronizationManager::bindResource);
			// registerSynchronization requires synchronization to be active, so the receiving
			// thread initialises it first.
			TransactionSynchronizationManager.initSynchronization();
			synchronizations.forEach(TransactionSynchronizationManager::registerSynchronization);
		};
	}

	private MultiTransactionContext preInitContext(MainTransaction mainTransaction){
		String threadName = Thread.currentThread().getName();
		MultiTransactionContext context = new MultiTransactionContext(mainTransaction.value());
		contextMap.put(threadName, context);
		TransactionThreadContext transactionThreadContext = new TransactionThreadContext();
		transactionThreadContext.setThreadName(threadName);
		// Set after the map entry exists, so threads and tasks handed the holder from here on find
		// the context when their hand-on is counted.
		contextHolder.set(transactionThreadContext);
		return context;
	}

	/**
	 * Holds only the main thread's name; the same instance is shared with every thread it is
	 * handed to.
	 */
	static class TransactionThreadContext {
		private String threadName;

		public String getThreadName() {
			return threadName;
		}

		public void setThreadName(String threadName) {
			this.threadName = threadName;
		}

	}
}
