/*
 * Checks how CommandExecutor picks a method on its target: by name, among methods marked with
 * @CommandExecutor.Command, whose parameter types accept the arguments in order. Target supplies
 * overloads, a supertype parameter, an unmarked method and a method that throws. If nothing
 * matches, invoke ends in InvocationException. An exception raised inside the command comes back
 * wrapped in InvocationTargetException.
 */
package com.landerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;

public class CommandExecutorTest {

    public static class Target {
        @CommandExecutor.Command
        public long sum(int a, long b, boolean negate) {
            return negate ? -(a + b) : a + b;
        }

        @CommandExecutor.Command
        public String pick(String s) {
            return "string " + s;
        }

        @CommandExecutor.Command
        public String pick(Integer i) {
            return "integer " + i;
        }

        @CommandExecutor.Command
        public String describe(CharSequence text) {
            return "text " + text;
        }

        public void hidden() {
        }

        @CommandExecutor.Command
        public void fail(String message) {
            throw new IllegalStateException(message);
        }
    }

    @Test
    public void callsTheMarkedMethodWhoseParametersTakeTheArguments() throws Exception {
        CommandExecutor executor = new CommandExecutor(new Target());
        // The boxed Integer 3, Long 4 and Boolean true fit int, long and boolean, and negate gives
        // -(3+4) = -7L.
        assertEquals(-7L, executor.invoke("sum", 3, 4L, true));
        // The overload is chosen from the runtime type of the argument: 5 picks pick(Integer) and
        // "x" picks pick(String).
        assertEquals("integer 5", executor.invoke("pick", 5));
        assertEquals("string x", executor.invoke("pick", "x"));
        // A StringBuilder fits the CharSequence parameter. A null argument fits any reference
        // parameter and prints as "null".
        assertEquals("text y", executor.invoke("describe", new StringBuilder("y")));
        assertEquals("text null", executor.invoke("describe", (Object) null));
    }

    @Test
    public void noMatchingMarkedMethodIsAnInvocationException() throws Exception {
        CommandExecutor executor = new CommandExecutor(new Target());
        // Each row is a name followed by arguments, and every row must miss. The misses are: an
        // unknown name, the unmarked hidden, too few arguments, an Integer where long is declared,
        // null for a primitive, and a Double that no pick overload takes.
        Object[][] calls = {
                {"nothing"}, {"hidden"}, {"sum", 3, 4L}, {"sum", 3, 4, true},
                {"sum", null, 4L, true}, {"pick", 2.5},
        };
        for (Object[] call : calls) {
            // Drops the name, leaving only the arguments.
            Object[] args = new Object[call.length - 1];
            System.arraycopy(call, 1, args, 0, args.length);
            try {
                executor.invoke((String) call[0], args);
                fail("invoked " + call[0]);
            } catch (CommandExecutor.InvocationException expected) {
            }
        }
    }

    @Test
    public void anExceptionOfTheCommandIsPassedOn() throws Exception {
        CommandExecutor executor = new CommandExecutor(new Target());
        try {
            executor.invoke("fail", "boom");
            fail();
        } catch (InvocationTargetException e) {
            assertSame(IllegalStateException.class, e.getCause().getClass());
            assertEquals("boom", e.getCause().getMessage());
        }
    }
}
