/*
 * Runs a background worker thread that drains a shared blocking queue into a private buffer and
 * hands that buffer to the subclass's process method in batches. A batch is flushed when the
 * buffer holds 1000 records, or when more than five minutes have passed since records were last
 * drained. Subclasses supply only process, and the loop handles timing, retries and shutdown.
 */
package com.drarenor.athena.semc.service.common;

import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基础存储处理线程：从队列中批量取出数据，满1000条或超过5分钟时统一处理
 */
public abstract class AbstractStorageHandlerBase<E> extends Thread {

  private static final Logger log = LoggerFactory.getLogger(AbstractStorageHandlerBase.class);

  ArrayBlockingQueue<E> queue;

  /**
   * Touched only by this thread. It is passed to process by reference and cleared right after the
   * call returns, so implementations must not keep it.
   */
  private List<E> tempList = new ArrayList<>();

  public AbstractStorageHandlerBase(ArrayBlockingQueue<E> queue) {
    this.queue = queue;
  }

  @Override
  public void run() {
    long begin = 0;

    while (true) {
      try {
        if (queue.size() > 0 && tempList.size() < 1000) {
          log.info("continue add to tempList", JsonUtils.objectToString(tempList));
          while (queue.size() > 0 && tempList.size() < 1000) {
            tempList.add(queue.take());
          }

          // The timer restarts on every drain, so a steady trickle delays the time-based flush.
          // With one record arriving per minute, the buffer waits until it reaches 1000 records or
          // the queue has been idle for five minutes.
          begin = System.currentTimeMillis();
        }

        if (CollectionUtils.isNotEmpty(tempList)) {
          long cur = System.currentTimeMillis();
          if (tempList.size() >= 1000) {
            log.info("reach 1000 records");
            process(tempList);
            tempList.clear();
          } else if (begin != 0 && cur - begin > 5 * 60 * 1000) {
            log.info("reach 5 min");
            process(tempList);
            tempList.clear();
          }
        } else {
          // With nothing buffered, the loop polls every 100 ms and skips the one-second pause
          // below.
          Thread.sleep(100);
          continue;
        }

        Thread.sleep(1000);
      } catch (Exception e) {
        log.error("AbstractStorageHandlerBase run cycle error", e);
        // On any error the current buffer is kept, so those records are retried on a later cycle.
        if (e instanceof InterruptedException) {
          // restore the interrupt flag and stop the worker
          Thread.currentThread().interrupt();
          return;
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }

  }

  @Transactional
  public abstract void process(List<E> records);
}
