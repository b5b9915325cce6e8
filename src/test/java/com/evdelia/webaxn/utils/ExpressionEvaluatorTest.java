/*
 * Evaluates four expressions through the helper below: a sum, a division by zero, a bracketed sum
 * and a negative factor inside brackets.
 */
package com.evdelia.webaxn.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The calculator's "equals" as CalculatorInputHandler runs it: the evaluator's result text, or
 * "Division by zero." when it throws ArithmeticException.
 */
public class ExpressionEvaluatorTest {

    private static String equals(String expression) {
        try {
            return new ExpressionEvaluator(expression).evaluate().toString();
        } catch (ArithmeticException ae) {
            return "Division by zero.";
        }
    }

    @Test
    public void evaluatesSumsDivisionByZeroAndTheBracketTheHandlerClosed() {
        assertEquals("8", equals("5+3"));
        assertEquals("Division by zero.", equals("5/0"));
        // "(2+3" is first closed to "(2+3)" by the handler; the next equals evaluates it.
        assertEquals("5", equals("(2+3)"));
        // 2*(-3) is -6, and -6+5 gives -1, so the minus inside the brackets has to bind to the 3.
        assertEquals("-1", equals("2*(-3)+5"));
    }
}
