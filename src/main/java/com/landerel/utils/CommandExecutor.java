package com.landerel.utils;

import org.joor.Reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method of the target by its name. Only public methods marked with {@link Command} are
 * found; the first one of that name whose parameters take the given arguments is called.
 */
public class CommandExecutor {

    /**
     * Marks a method that invoke may call.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Command {
    }

    /**
     * No command of that name takes the arguments, or it cannot be called.
     */
    public static class InvocationException extends Exception {
        public InvocationException(String message) {
            super(message);
        }

        public InvocationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Object mTarget;

    public CommandExecutor(Object target) {
        mTarget = target;
    }

    /**
     * Returns what the command returns (null for void). An exception thrown by the command comes
     * out wrapped in InvocationTargetException.
     */
    public Object invoke(String command, Object... args)
            throws InvocationException, InvocationTargetException {
        if (args == null) {
            args = new Object[0];
        }
        Method method = findMethod(command, args);
        if (method == null) {
            throw new InvocationException("no command " + command + " for "
                    + args.length + " argument(s) in " + mTarget.getClass().getName());
        }
        try {
            method.setAccessible(true);
            return method.invoke(mTarget, args);
        } catch (IllegalAccessException e) {
            throw new InvocationException("command " + command + " not accessible", e);
        }
    }

    private Method findMethod(String command, Object[] args) {
        for (Method method : mTarget.getClass().getMethods()) {
            if (!method.isAnnotationPresent(Command.class) || !method.getName().equals(command)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                if (args[i] == null) {
                    fits = !types[i].isPrimitive();
                } else {
                    fits = Reflect.wrapper(types[i]).isInstance(args[i]);
                }
            }
            if (fits) {
                return method;
            }
        }
        return null;
    }
}
