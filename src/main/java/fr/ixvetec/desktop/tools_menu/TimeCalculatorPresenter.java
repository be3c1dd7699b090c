/*
 * Evaluates the expression typed into the time calculator and writes the result back into the
 * field, as a time or as a plain number depending on the result's kind. It also supplies the
 * character filter used by the input field.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.utils.DateTimeUtils;

import org.jetbrains.annotations.VisibleForTesting;

final class TimeCalculatorPresenter {
    private final ITimeCalculatorView _view;

    public TimeCalculatorPresenter(TimeCalculatorView timeCalculatorView) {
        _view = timeCalculatorView;
    }

    void calculate(String input) {
        TimeCalculatorModel calculatorModel = new TimeCalculatorModel();
        try {
            TimeCalculatorModel.Result result = calculatorModel._evaluate(input);
            if (result.isTime) {
                _view.setText(DateTimeUtils.millisecondsToTimeAsString(result.value));
            } else {
                _view.setText(String.valueOf(result.value));
            }
        } catch (Exception e) {
            // Any evaluation failure, including runtime exceptions, is shown as error 154 over the
            // calculator window, and the field keeps the typed expression.
            ErrorPane.show(_view.getComponent(), ErrorCode.ERROR_154, e.getMessage());
        }
    }

    /**
     * Filtre les entrée saisies par l'utilisateur
     *
     * @return true si la saisie est valide, false sinon
     */
    @VisibleForTesting
    static boolean _filterCharacters(String text) {
        // Blank text is accepted so the field can be cleared; otherwise spaces are rejected, so
        // "1:30+2" passes but "1 + 2" does not.
        if (text.trim().isEmpty()) {
            return true;
        }
        // Autorise : chiffres, +, -, *, /, parenthèses et ":"
        String regex = "^[0-9+\\-*/():]+$";
        return text.matches(regex);
    }
}
