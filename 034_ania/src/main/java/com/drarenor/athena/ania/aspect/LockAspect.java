/*
 * Around advice for methods that carry Lock. It builds a Redis key, takes the lock through
 * RedisLock, runs the method and always releases the lock afterwards. If the lock is already held,
 * the call is refused at once with a ServiceException and does not wait.
 */
package com.drarenor.athena.ania.aspect;

import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.configuration.RedisLock;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * Takes the lock of a {@link Lock} method, or refuses the call while another holds it.
 */
@Aspect
@Component
public class LockAspect {

    private final RedisLock redisLock;

    public LockAspect(RedisLock redisLock) {
        this.redisLock = redisLock;
    }

    @Around("@annotation(lock)")
    public Object around(ProceedingJoinPoint point, Lock lock) throws Throwable {
        // A blank key falls back to the declaring class and method name, as in
        // ANIA:LOCK:com.x.Foo:run, so all overloads of one method share a lock.
        String key = "ANIA:LOCK:" + (StringUtils.isNotBlank(lock.key()) ? lock.key()
                : point.getSignature().getDeclaringTypeName() + ":" + point.getSignature().getName());
        String token = redisLock.tryLock(key, lock.expire());
        if (token == null) {
            throw new ServiceException("正在执行中，请稍后重试");
        }
        try {
            return point.proceed();
        } finally {
            // Because the release passes the token, a lock that has expired and been taken by
            // another caller is left alone.
            redisLock.unlock(key, token);
        }
    }
}
