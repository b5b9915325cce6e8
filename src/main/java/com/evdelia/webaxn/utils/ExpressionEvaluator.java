/*
 * A recursive-descent parser over the string with one shared cursor, pos. parseSum handles + and -
 * and calls parseProduct for * and /, which in turn calls parseFactor for unary minus, brackets
 * and numbers, so each level binds tighter than the one above it. evaluate resets pos, so the same
 * instance can be evaluated again. The whole string must be consumed, and whitespace is never
 * skipped.
 */
package com.evdelia.webaxn.utils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The calculator's arithmetic: evaluates an expression of decimal numbers, + - * /, brackets and
 * negative groups such as "(-3" with the usual precedence, in BigDecimal. Division by zero throws
 * ArithmeticException; other division is rounded to 16 significant digits.
 */
public class ExpressionEvaluator {

    private final String expression;
    private int pos;

    public ExpressionEvaluator(String expression) {
        this.expression = expression;
    }

    public BigDecimal evaluate() {
        pos = 0;
        BigDecimal result = parseSum();
        // Trailing input such as "2)" or "2 " throws instead of being ignored.
        if (pos < expression.length()) {
            throw new IllegalArgumentException("Unexpected '" + expression.charAt(pos) + "' in " + expression);
        }
        return result;
    }

    private BigDecimal parseSum() {
        BigDecimal value = parseProduct();
        // Works left to right, so "8-3-2" is (8-3)-2 = 3.
        while (pos < expression.length()) {
            char op = expression.charAt(pos);
            if (op == '+') {
                pos++;
                value = value.add(parseProduct());
            } else if (op == '-') {
                pos++;
                value = value.subtract(parseProduct());
            } else {
                break;
            }
        }
        return value;
    }

    private BigDecimal parseProduct() {
        BigDecimal value = parseFactor();
        while (pos < expression.length()) {
            char op = expression.charAt(pos);
            if (op == '*') {
                pos++;
                value = value.multiply(parseFactor());
            } else if (op == '/') {
                pos++;
                // DECIMAL64 rounds half-even to 16 significant digits: 1/3 gives
                // 0.3333333333333333.
                value = value.divide(parseFactor(), MathContext.DECIMAL64);
            } else {
                break;
            }
        }
        return value;
    }

    private BigDecimal parseFactor() {
        // A leading minus negates the next factor recursively, so "--2" is 2, "-3*2" is (-3)*2 =
        // -6, and "2*-3" is also -6.
        if (pos < expression.length() && expression.charAt(pos) == '-') {
            pos++;
            return parseFactor().negate();
        }
        if (pos < expression.length() && expression.charAt(pos) == '(') {
            pos++;
            BigDecimal value = parseSum();
            // For "(2+3" the input ends inside the bracket, so this throws.
            if (pos >= expression.length() || expression.charAt(pos) != ')') {
                throw new IllegalArgumentException("Missing ')' in " + expression);
            }
            pos++;
            return value;
        }
        int start = pos;
        // Digits and dots are collected together; BigDecimal then rejects malformed numbers such
        // as "1.2.3" or "." with NumberFormatException, a subclass of IllegalArgumentException.
        while (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
            pos++;
        }
        // An empty expression, or an operator where a number should be as in "2+*3", ends here.
        if (start == pos) {
            throw new IllegalArgumentException("Number expected at " + start + " in " + expression);
        }
        return new BigDecimal(expression.substring(start, pos));
    }
}
