/*
 * Wraps an object, while logging is on, in a dynamic proxy whose invoke forwards each interface
 * call to the target, prints any failure and hands back a default value instead of throwing. With
 * logging off wrap returns the object itself, so exceptions propagate as usual.
 */
package com.garralia.sdk.debug;

import com.garralia.sdk.config.SdkConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 日志开启时用动态代理包装对象, 接口方法抛出的异常只打印, 返回null (基本类型返回默认值)
 */
public final class Converter<T> implements InvocationHandler {

    protected T target;

    private Converter() {}

    private Converter(final T t) {
        target = t;
    }

    /**
     * The proxy implements only the interfaces the target's own class declares directly, so T must
     * be one of those types or the caller's cast fails.
     */
    public static <T> T wrap(final T t) {
        Class<?>[] interfaces = t.getClass().getInterfaces();
        if (SdkConfig.getInstance().logEnabled) {
            Converter<Object> converter = new Converter<>(t);
            Object proxy = Proxy.newProxyInstance(converter.target.getClass().getClassLoader(),
                    converter.target.getClass().getInterfaces(), converter);
            return (T) proxy;
        }
        return t;
    }

    @Override
    public final Object invoke(final Object proxy, final Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Example: a failing int method yields 0, a boolean one false, and an object or void
        // method null.
        return defaultValue(method.getReturnType());
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return 0d;
    }
}
