/*
 * Evaluates calculator expressions that mix plain integers with H:M:S times. A regex first splits
 * the text into tokens, then a recursive-descent parser (expression, term, factor) walks them
 * through the shared _tokens list and _pos cursor. Each step returns a Result whose value is in
 * milliseconds when isTime is set and a plain integer otherwise. The operators check these kinds
 * and reject illegal mixes with IllegalArgumentException. _evaluate resets the shared state before
 * parsing, so one instance handles one evaluation at a time.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.VisibleForTesting;

final class TimeCalculatorModel {
    /**
     * Filled and rewound by _evaluate; the parse methods advance _pos as they consume tokens and
     * read _tokens.get(_pos) only after a bounds check.
     */
    private List<String> _tokens;
    private int _pos = 0;

    // Inner class to combine value and time flag
    static final class Result {
        /**
         * Milliseconds when isTime is true, otherwise the integer itself.
         */
        final long value;
        final boolean isTime;

        Result(long value, boolean isTime) {
            this.value = value;
            this.isTime = isTime;
        }
    }

    @VisibleForTesting
    Result _evaluate(String expression) {
        _tokens = _tokenize(expression);
        _pos = 0;
        // Input with no recognised token, such as "" or "abc", evaluates to the integer 0 rather
        // than failing.
        if (_tokens.isEmpty())
            return new Result(0L, false);
        Result result = _parseExpression();
        // Tokens left over after a full parse are rejected: "1 2" parses 1, stops at "2", and
        // reports "2" as unexpected.
        if (_pos < _tokens.size())
            throw new IllegalArgumentException(L10n.getString("time_calculator.error.unexpected_token", _tokens.get(_pos)));
        return result;
    }

    private List<String> _tokenize(String expression) {
        List<String> tokens = new ArrayList<>();
        // Regex:
        // - Three groups of one or more digits separated by colons: \d++:\d++:\d++
        // - Or one or more digits: \d++
        // - Or one of the operators or parentheses: [+\-*/()]
        Pattern pattern = Pattern.compile("\\d++:\\d++:\\d++|\\d++|[+\\-*/()]");
        // find() skips any character that matches no alternative, so spaces vanish and "1a+2"
        // becomes 1, +, 2. The time alternative is tried first so "01:02:03" stays one token,
        // while "1:2" yields 1 and 2 and then fails as an unexpected token.
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens;
    }

    /**
     * - expression -> term { ('+' | '-') term }
     */
    private Result _parseExpression() {
        // The loop makes + and - left-associative: "10-3-2" gives (10-3)-2 = 5.
        Result val = _parseTerm();
        while (_pos < _tokens.size()) {
            String op = _tokens.get(_pos);
            if (op.equals("+") || op.equals("-")) {
                _pos++;
                Result right = _parseTerm();
                // Both operands must be the same kind; time minus time may go negative, e.g.
                // 00:00:10-00:00:30 = -20000 ms.
                if (op.equals("+")) {
                    // If both are times, add values and keep isTime true.
                    if (val.isTime && right.isTime) {
                        val = new Result(val.value + right.value, true);
                    } else if (!val.isTime && !right.isTime) {
                        val = new Result(val.value + right.value, false);
                    } else {
                        throw new IllegalArgumentException("Impossible d'additionner une heure et un entier");
                    }
                } else { // op.equals("-")
                    if (val.isTime && right.isTime) {
                        val = new Result(val.value - right.value, true);
                    } else if (!val.isTime && !right.isTime) {
                        val = new Result(val.value - right.value, false);
                    } else {
                        throw new IllegalArgumentException("Impossible de soustraire une heure \u00e0 un entier");
                    }
                }
            } else {
                // A token that is not + or -, such as ")", is left for the caller, which either
                // consumes it or reports it.
                break;
            }
        }
        return val;
    }

    /**
     * - term -> factor { ('*' | '/') factor }
     */
    private Result _parseTerm() {
        Result val = _parseFactor();
        while (_pos < _tokens.size()) {
            String op = _tokens.get(_pos);
            if (op.equals("*") || op.equals("/")) {
                _pos++;
                Result right = _parseFactor();
                if (op.equals("*")) {
                    // Allowed multiplication: time * integer or integer * time.
                    // The result is converted to a time.
                    if (val.isTime && !right.isTime) {
                        val = new Result(val.value * right.value, true);
                    } else if (!val.isTime && right.isTime) {
                        val = new Result(val.value * right.value, true);
                    } else if (!val.isTime) {
                        // Both are integers: result is an integer.
                        val = new Result(val.value * right.value, false);
                    } else {
                        throw new IllegalArgumentException("Impossible de multiplier un temps par un temps");
                    }
                } else { // op.equals("/")
                    // Long division truncates toward zero: 00:00:01/3 gives 1000/3 = 333 ms. A
                    // zero integer divisor throws ArithmeticException instead of
                    // IllegalArgumentException.
                    if (val.isTime && !right.isTime) {
                        val = new Result(val.value / right.value, true);
                    } else if (!val.isTime && !right.isTime) {
                        val = new Result(val.value / right.value, false);
                    } else {
                        throw new IllegalArgumentException("Impossible de diviser par un temps ou temps/temps");
                    }
                }
            } else {
                break;
            }
        }
        return val;
    }

    /**
     * - factor -> [-] number | '(' expression ')'
     * - number -> [0-9]+ | [0-9]+:[0-9]+:[0-9]+ (time format)
     */
    private Result _parseFactor() {
        if (_pos >= _tokens.size())
            throw new IllegalArgumentException("Fin d'expression inattendue");
        String token = _tokens.get(_pos);
        // The token is consumed before branching, so each branch below sees _pos already past it.
        _pos++; // consume token

        if (token.equals("-")) {
            // unary minus
            Result val = _parseFactor();
            return new Result(-val.value, val.isTime);
        } else if (token.equals("(")) {
            Result val = _parseExpression();
            if (_pos < _tokens.size() && _tokens.get(_pos).equals(")")) {
                _pos++; // consume ')'
                return val;
            } else {
                throw new IllegalArgumentException("Manque une parenth\u00e8se fermante");
            }
        } else {
            // Check if token is in time format (HH:mm:ss)
            if (token.contains(":")) {
                long ms = _parseTime(token);
                return new Result(ms, true);
            } else {
                // Otherwise, assume it's an integer.
                try {
                    long v = Long.parseLong(token);
                    return new Result(v, false);
                } catch (NumberFormatException e) {
                    // Also hit when a digit run overflows long, since parseLong then throws
                    // NumberFormatException.
                    throw new IllegalArgumentException("Nombre invalide ou expression invalide : " + token);
                }
            }
        }
    }

    // Helper method to parse a time string ("HH:mm:ss") into milliseconds.
    private long _parseTime(String timeStr) {
        String[] parts = timeStr.split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Format de temps invalide : " + timeStr);
        }
        try {
            long h = Long.parseLong(parts[0]);
            long m = Long.parseLong(parts[1]);
            long s = Long.parseLong(parts[2]);
            // Fields are not range-checked: 01:30:15 gives (3600+1800+15)*1000 = 5415000, and
            // 00:90:00 is accepted as 5400000.
            return ((h * 3600) + (m * 60) + s) * 1000;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Format de temps invalide : " + timeStr);
        }
    }

}
