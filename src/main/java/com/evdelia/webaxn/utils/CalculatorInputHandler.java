/*
 * Applies one calculator key to the text of a field on the current page. init stores the page
 * collaborators, clears operator and target, and passes the parameter string to load, which
 * resolves the "operator" entry and then the "target" entry. Resolving a $name$ target runs
 * applyToken on that field's text with the key just stored in operator, writes the result back and
 * moves the cursor to the end. applyToken handles digits, the four operators, "()", ".", "+/-" and
 * "equals", with appendToken refusing tokens that would break the expression. getInstance hands
 * out one shared instance until clear() drops it.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.DisplayItem;
import com.evdelia.webaxn.ui.EditElement;

import java.util.HashMap;
import java.util.Stack;

import unnamed.AppState;
import unnamed.FormState;
import unnamed.ItemCallback;
import unnamed.UiNode;

public class CalculatorInputHandler {

    private static CalculatorInputHandler instance;
    private Context context;
    private HashMap<String, String> params;

    private UiNode item;
    private PageAction parent;
    private ItemCallback actionRunner;
    private AppState session;
    private FormState dataSource;
    private String operator;
    private String target;
    int openCount = 0;

    /**
     * Later calls ignore the context and return the existing instance.
     */
    public static CalculatorInputHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CalculatorInputHandler(context);
        }
        return instance;
    }

    public CalculatorInputHandler(Context context) {
        this.context = context;
    }

    public void init(UiNode item, PageAction parent, ItemCallback actionRunner,
                     AppState session, FormState dataSource, String paramString) {
        this.item = item;
        this.parent = parent;
        this.actionRunner = actionRunner;
        this.session = session;
        this.dataSource = dataSource;
        this.operator = null;
        this.target = null;

        load(paramString);
    }

    /**
     * Drops the shared instance so the next getInstance builds a new one, and releases the
     * references held by this object.
     */
    public void clear() {
        if (instance != null) {
            instance = null;
        }
        if (params != null) {
            params.clear();
            params = null;
        }
        this.context = null;
        this.actionRunner = null;
        this.item = null;
        this.parent = null;
        this.dataSource = null;
        this.session = null;
    }

    /**
     * Only integer text and a lone "." pass, while "-" and "+" fail. The "." passes for the sign
     * toggle's scan over a number; applyToken leaves the dot key to its own step.
     */
    public boolean isNumber(String val) {
        boolean result = true;
        try {
            if (!val.equals(".")) {
                Integer.parseInt(val);
            }
        } catch (NumberFormatException nfe) {
            result = false;
        }
        return result;
    }


    /**
     * Order matters: operator is resolved before target, so the applyToken run for target sees the
     * key. An empty string leaves operator and target as they were.
     */
    public void load(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            if (params != null) {
                params.clear();
            }

            params = ViewUtils.parseParams(paramString);

            if (params.size() > 0) {
                operator = resolveValue(params.get("operator"));
                target = resolveValue(params.get("target"));
            }
        }
    }

    /**
     * Returns the text after one key press; a key not handled below leaves the text unchanged.
     */
    private String applyToken(String value, String token) {
        Stack stack = new Stack();
        // The stack starts with the dots of the number the value ends in, so a second one is refused.
        for (char c : value.toCharArray()) {
            // Scanning "12+3.4" clears the stack at "+" and leaves the one dot of 3.4.
            if (c == '.') {
                stack.push(".");
            } else if (!Character.isDigit(c)) {
                stack.clear();
            }
        }
        String newValue = value;
        // A digit goes through appendToken, which refuses it right after ")", so "(2)" with 5
        // stays "(2)".
        if (isNumber(token) && !token.equals(".")) {
            newValue = appendToken(value, token);
            stack.push("0");

        }

        // An operator is refused on empty text and right after another operator, "." or "(", so
        // "5+" with * stays "5+"; after a digit or ")" it is appended.
        if (token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/")) {
            newValue = appendToken(value, token);
            stack.clear();
        }

        // One key both opens and closes brackets. With brackets balanced, text ending in a digit
        // or ")" gets "*(" as an implied product, so "5" becomes "5*(". Other balanced text gets
        // "(" where appendToken allows it, so "5+" becomes "5+(". With more brackets opened than
        // closed, text ending in an operator or "(" opens another one. Otherwise the key closes
        // one, so "(5" becomes "(5)" and "((2)" becomes "((2))".
        if (token.equals("()")) {
            int openParen = countOpenParens(newValue);
            int closeParen = countCloseParens(newValue);

            if (closeParen == openParen) {
                if (newValue.endsWith("0") || newValue.endsWith("1") || newValue.endsWith("2") || newValue.endsWith("3") || newValue.endsWith("4") || newValue.endsWith("5")
                        || newValue.endsWith("6") || newValue.endsWith("7") || newValue.endsWith("8") || newValue.endsWith("9") || newValue.endsWith(")")) {
                    newValue = appendToken(newValue, "*(");
                    openCount++;
                } else {
                    if (openParen == 0) {
                        if (!newValue.endsWith(".")) {
                            newValue = appendToken(newValue, "(");
                        }
                    } else {
                        if (newValue.equals("") || newValue.endsWith("+") || newValue.endsWith("-") || newValue.endsWith("*") || newValue.endsWith("/") || newValue.endsWith("(")
                                || (closeParen == openParen && openParen != 0)) {
                            newValue = appendToken(newValue, "(");
                        }
                    }
                }

            } else {
                if (openParen > closeParen && newValue.endsWith(")")) {
                    newValue = newValue + ")";
                }
                if (newValue.equals("") || newValue.endsWith("+") || newValue.endsWith("-") || newValue.endsWith("*") || newValue.endsWith("/") || newValue.endsWith("(")
                        || (closeParen == openParen && openParen != 0)) {
                    newValue = appendToken(newValue, "(");
                } else {
                    if (!newValue.endsWith(".")) {
                        newValue = appendToken(newValue, ")");
                    }
                }
            }
        }

        if (token.equals(".")) {
            // search gives the 1-based depth of a dot from the top of the stack, or -1, so a dot
            // is added only when the number being typed has none. On empty text or after an
            // operator or "(", the key adds "0.", so "5+" gives "5+0."; after ")" or "." nothing
            // is added.
            int dotIndex = stack.search(".");
            if (dotIndex == -1 || (dotIndex >= 0 && dotIndex < 1)) {
                if (newValue.equals("") || newValue.endsWith("+") || newValue.endsWith("-") || newValue.endsWith("*") || newValue.endsWith("/") || newValue.endsWith("(")) {
                    newValue = appendToken(newValue, "0.");
                    openCount++;
                    stack.push(".");
                } else {
                    if (!newValue.endsWith(".") && !newValue.endsWith(")")) {
                        newValue = appendToken(newValue, ".");
                        stack.push(".");
                    }
                }
            }
        }

        // On empty text or after an operator, the key starts a negative number, so "5+" becomes
        // "5+(-".
        if (token.equals("+/-")) {
            if (newValue.equals("") || newValue.endsWith("+") || newValue.endsWith("-") || newValue.endsWith("*") || newValue.endsWith("/")) {
                newValue = appendToken(newValue, "(-");
                stack.clear();
            }

            // The scan walks back over the digits and dot of the trailing number to the first
            // other character. If that character is the "-" of a "(-", the pair is removed, so
            // "3*(-12" becomes "3*12". Any other character gets "(-" inserted after it, so "3*12"
            // becomes "3*(-12" and "5-3" becomes "5-(-3".
            if (endsWithDigit(newValue)) {
                String[] sequence = newValue.split("");
                int last = sequence.length - 1;
                for (int i = last; i > 0; i--) {
                    if (isNumber(sequence[i])) {
                        // skip the trailing digits
                    } else {
                        if (sequence[i].equals("-") && sequence[i - 1].equals("(")) {
                            String[] after = new String[(sequence.length - 1) - i];
                            String[] before = new String[(i - 1)];
                            int afterIndex = 0;
                            int beforeIndex = 0;
                            for (int x = 0; x < sequence.length; x++) {
                                if (x <= i - 2) {
                                    before[beforeIndex] = sequence[x];
                                    beforeIndex++;
                                }
                                if (x > i) {
                                    after[afterIndex] = sequence[x];
                                    afterIndex++;
                                }
                            }
                            newValue = join(before) + join(after);
                            openCount = openCount - 2;
                        } else {
                            String[] after = new String[(sequence.length - 1) - i];
                            String[] before = new String[(i + 1)];
                            int afterIndex = 0;
                            int beforeIndex = 0;


                            for (int x = 0; x < sequence.length; x++) {

                                if (x <= i) {
                                    before[beforeIndex] = sequence[x];
                                    beforeIndex++;
                                } else {
                                    after[afterIndex] = sequence[x];
                                    afterIndex++;
                                }

                                newValue = join(before) + "(-" + join(after);

                            }
                            openCount = openCount + 2;
                        }
                        break;
                    }
                }
            }
        }

        // Empty text and text containing "E" are left as they are, and text containing "()"
        // becomes "Wrong Format". Balanced text not ending in an operator is replaced by the
        // evaluator's result. More closing than opening brackets gives "Wrong Format". Missing
        // closing brackets are added, so "(2+3" becomes "(2+3)" and a second press evaluates it.
        if (token.equals("equals")) {
            if (!newValue.contains("()")) {
                if (!newValue.equals("")) {
                    int openParen = countOpenParens(newValue);
                    int closeParen = countCloseParens(newValue);
                    try {
                        if (newValue.contains("E")) {
                            stack.clear();
                        } else {
                            if (closeParen == openParen && !newValue.endsWith("+") && !newValue.endsWith("-") && !newValue.endsWith("*") && !newValue.endsWith("/")) {
                                ExpressionEvaluator evaluator = new ExpressionEvaluator(newValue);
                                newValue = evaluator.evaluate().toString();
                                stack.clear();
                            }
                            if (closeParen > openParen) {
                                newValue = "Wrong Format";
                            }
                            if (closeParen < openParen) {
                                for (int i = 0; i < openParen - closeParen; i++) {
                                    newValue += ")";
                                }
                                stack.clear();
                            }
                        }
                    } catch (ArithmeticException ae) {
                        // The fixed text "Division by zero." replaces the expression; text the
                        // evaluator can't read (typed "7x3") gives "Wrong Format".
                        newValue = "Division by zero.";
                    } catch (IllegalArgumentException iae) {
                        newValue = "Wrong Format";
                    }
                }
            } else {
                newValue = "Wrong Format";
            }
        }
        return newValue;
    }

    private String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * After an operator or ".", only a token other than + - * / . is added. After ")", only + - *
     * / . or "*(" is added. After "(", anything but + - * / . and ")" is added. After any other
     * character, the token is added. On empty text, anything but + - * / is added.
     */
    private String appendToken(String value, String token) {
        if (!value.equals("")) {
            if (value.endsWith("+") || value.endsWith("-") || value.endsWith("*") || value.endsWith("/") || value.endsWith(".")) {
                if (!token.equals("+") && !token.equals("-") && !token.equals("*") && !token.equals("/") && !token.equals(".")) {
                    value = value + token;
                }
            } else {
                if (value.endsWith(")")) {
                    if (token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/") || token.equals(".") || token.equals("*(")) {
                        value = value + token;
                    }
                } else {
                    if (value.endsWith("(")) {
                        if (!token.equals("+") && !token.equals("-") && !token.equals("*") && !token.equals("/") && !token.equals(".") && !token.equals(")")) {
                            value = value + token;
                        }
                    } else {
                        if (!value.endsWith(")")) {
                            value = value + token;
                        }
                    }
                }
            }
        } else {
            if (!token.equals("+") && !token.equals("-") && !token.equals("*") && !token.equals("/")) {
                value = value + token;
            }
        }
        return value;
    }

    private boolean endsWithDigit(String value) {
        return value.endsWith("0") || value.endsWith("1") || value.endsWith("2") || value.endsWith("3") || value.endsWith("4")
                || value.endsWith("5") || value.endsWith("6") || value.endsWith("7") || value.endsWith("8") || value.endsWith("9");
    }

    /**
     * Counts "(" as the length lost when all of them are removed: "((2)" gives 4 - 2 = 2.
     */
    private int countOpenParens(String value) {
        return (value.length() - value.replaceAll("\\(", "").length());
    }

    private int countCloseParens(String value) {
        return (value.length() - value.replaceAll("\\)", "").length());
    }


    /**
     * A value not wrapped in $ signs is returned as it is. "$name$" names a page child whose
     * EditElement or DisplayItem view has operator applied to its text; the new text is written
     * back with the cursor at the end and then returned. When the child or its view is missing,
     * the page property of that name is returned, and other cases give null.
     */
    private String resolveValue(String value) {
        String data = null;
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("$") && value.endsWith("$")) {
                String param = value.substring(1, value.length() - 1);
                if (dataSource.getPage() != null) {
                    UiNode refItem = dataSource.getPage().findChild(param, null);
                    if (refItem != null && refItem.view != null) {
                        if (refItem.view instanceof EditElement) {
                            EditElement item = (EditElement) refItem.view;
                            data = applyToken(item.getValue(), this.operator);
                            item.setValue(data);
                            item.setCursorPosition(data.length());
                        } else if (refItem.view instanceof DisplayItem) {
                            DisplayItem item = (DisplayItem) refItem.view;
                            data = applyToken(item.getValue(), this.operator);
                            item.setValue(data);
                            item.setCursorPosition(data.length());
                        }
                    } else if (dataSource.getPage().properties != null) {
                        data = dataSource.getPage().properties.get(param);
                    }
                }
            } else {
                data = value;
            }
        }
        return data;
    }

}
