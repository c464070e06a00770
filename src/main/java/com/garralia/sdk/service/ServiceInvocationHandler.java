/*
 * Proxy handler that stands between a service interface and its implementation. It forwards each
 * call reflectively and lets only an STTException from the target reach the caller. When logging
 * is on, it logs calls that take 100 ms or more. When a call fails or returns null, it supplies 0
 * or false for int, long, double and boolean return types.
 */
package com.garralia.sdk.service;

import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ServiceInvocationHandler implements InvocationHandler {
    private Class<? extends Service> serviceClass;
    private Object target;

    public ServiceInvocationHandler(Class<? extends Service> serviceClass, Object obj) {
        this.serviceClass = serviceClass;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] objArr) throws Throwable {
        Object invoke;
        long startTime = System.currentTimeMillis();
        try {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException, which
            // is why the catch unwraps it.
            invoke = method.invoke(this.target, objArr);
        } catch (Throwable t) {
            // Every failure is printed before it is filtered.
            t.printStackTrace();
            // Only SDK exceptions are passed on to the caller
            if (t instanceof InvocationTargetException) {
                Throwable e2 = ((InvocationTargetException) t).getTargetException();
                if (target != null && e2 instanceof STTException) {
                    throw e2;
                }
            }
            // Every other failure, such as a non-SDK exception or an argument mismatch, becomes a
            // null result.
            invoke = null;
        }
        long end = System.currentTimeMillis();
        // For example, a 150 ms call is logged and a 99 ms call is not. The logged time reads the
        // clock again, so it can be slightly above end − startTime.
        if (SdkConfig.getInstance().logEnabled && end - startTime >= 100) {
            Logger.debug("PIVOCOHDLER", "--ike cls(" + this.serviceClass.getSimpleName() + ") m(" + method.getName() + ") , udtme = " + (System.currentTimeMillis() - startTime) + " ms");
        }
        Class<?> returnType = method.getReturnType();
        // A failed call still has to yield a value for numeric and boolean return types
        if (invoke == null) {
            if (Integer.class == returnType) {
                return 0;
            }
            if (Integer.TYPE == returnType) {
                return 0;
            }
            if (Boolean.class == returnType) {
                return false;
            }
            if (Boolean.TYPE == returnType) {
                return false;
            }
            if (Long.class == returnType) {
                return 0L;
            }
            if (Long.TYPE == returnType) {
                return 0L;
            }
            if (Double.class == returnType) {
                return 0.0d;
            }
            if (Double.TYPE == returnType) {
                return 0.0d;
            }
        }
        return invoke;
    }
}
