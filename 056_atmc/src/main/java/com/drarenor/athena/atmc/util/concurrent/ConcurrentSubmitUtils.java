/*
 * Runs collection-producing suppliers in parallel on the executor it is given and merges their
 * results in the order they were added, under one overall deadline. Call build first, then
 * addCollections for each task, then getCollectionsWithTimeout. The futures list is an
 * unsynchronized ArrayList, so adding and merging should happen on one thread.
 */
package com.drarenor.athena.atmc.util.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

/**
 * ConcurrentSubmitUtils
 */
public class ConcurrentSubmitUtils {

    private final Executor executor;
    /**
     * Holds one future per added supplier, in the order added.
     */
    private final List<CompletableFuture<? extends Collection<?>>> futures = new ArrayList<>();

    private ConcurrentSubmitUtils(Executor executor) {
        this.executor = executor;
    }

    public static ConcurrentSubmitUtils build(Executor executor) {
        return new ConcurrentSubmitUtils(executor);
    }

    public ConcurrentSubmitUtils addCollections(Supplier<? extends Collection<?>> supplier) {
        // The supplier starts as soon as it is added, not when results are read.
        futures.add(CompletableFuture.supplyAsync(supplier, executor));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getCollectionsWithTimeout(long timeout, TimeUnit unit) {
        // One deadline covers every future. For example, with a 2 s timeout, if the first future
        // takes 1.5 s the second gets at most 0.5 s.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        List<T> result = new ArrayList<>();
        for (CompletableFuture<? extends Collection<?>> future : futures) {
            try {
                // Once the deadline has passed, the wait is 0: a result that is already done is
                // still returned, and an unfinished one times out.
                Collection<?> part = future.get(Math.max(0L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                // Null results are skipped. The cast assumes the elements are of type T and is not
                // checked here.
                if (part != null) {
                    result.addAll((Collection<T>) part);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored before wrapping, so callers can still see that
                // the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException | TimeoutException e) {
                // A failed task or a passed deadline aborts the whole merge. Results already
                // collected are discarded, and futures that have not finished are not cancelled.
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
