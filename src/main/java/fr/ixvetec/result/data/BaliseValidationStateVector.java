/*
 * Holds per-balise validation states (code, validated flag, punch time) along with a map from
 * extra codes to the times they were punched, and renders both as HTML. States are appended one at
 * a time or from three parallel arrays, and list order is the display order. toHtml() builds a
 * whole page with the count of unvalidated codes, a marker when the last state is not validated,
 * each code in green or red, and then the extra codes. The indexed toHtml produces only table rows
 * for a slice of the states.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class BaliseValidationStateVector {

    private final List<BaliseValidationState> _stateVector  = new ArrayList<>();
    /**
     * Not final because setExtraCodes replaces it by reference, so later changes to the caller's
     * map appear in the next toHtml.
     */
    private       Map<Integer, List<Date>>    _extraCodes;

    public BaliseValidationStateVector() {
         _extraCodes = new HashMap<>();
    }

    public void setExtraCodes(
        final Map<Integer, List<Date>> extraCodes
    ) {
        _extraCodes = extraCodes;
    }

    public void
    add(
        final int[] codes,
        final boolean[] validationState,
        final long[] punchTimesInMs
    ) {
        // The arrays are parallel and read at the same index; codes.length sets the count, so a
        // shorter validationState or punchTimesInMs array throws ArrayIndexOutOfBoundsException
        // after the earlier states have already been added.
        for (int i = 0; i < codes.length; i++) {
            _stateVector.add(new BaliseValidationState(codes[i], validationState[i], punchTimesInMs[i]));
        }
    }

    public void add(BaliseValidationState state) {
        _stateVector.add(state);
    }

    public String toHtml() {
        final StringBuilder html = new StringBuilder("<html><body>");
        // Counts every state not validated, the last one included.
        final int pmCount = _getNumberOfMispunchCodes(_stateVector);

        if (pmCount > 0) {
            html.append("<font color=red> ").append(pmCount).append(" PM : </font>");
        }

        // Needs at least one state: List.getLast throws NoSuchElementException on an empty list.
        final boolean isLastCodeValid = _stateVector.getLast().isValidated();

        if (!isLastCodeValid) {
            html.append("<font color=red>  AAA </font>");
        }

        for (final BaliseValidationState codeValidationState : _stateVector) {
            final String code;

            // Code 16 is shown as the start ("D"), code 15 as the finish ("A")
            if (codeValidationState.getCode() == 16) {
                code = "D";
            } else if (codeValidationState.getCode() == 15) {
                code = "A";
            } else {
                code = "" + codeValidationState.getCode();
            }

            if (codeValidationState.isValidated()) {
                html.append("<font color=green> ").append(code).append(" </font>");
            } else {
                html.append("<font color=red> ").append(code).append(" </font>");
            }
        }

        html.append("<br>");
        html.append(_generateExtraCodesHtml(_extraCodes));
        html.append("</body></html>");
        return html.toString();
    }

    public StringBuilder
    toHtml(
        final int index,
        final int epreuveBaliseVectorSize
    ) {
        final StringBuilder result = new StringBuilder();

        // Each pass writes one row of up to four code/time cell pairs taken from index+j+1 to
        // index+j+4, so the entry at index itself is never read. Example with size 6: j=0 writes
        // index+1..index+4, then j=4 writes index+5 and, since 5 < 6, index+6, and stops because 6
        // is not below 6.
        for (int j = 0; j < epreuveBaliseVectorSize; j += 4) {
            // The first pair of each row has no bound check, so the list must contain index+j+1 or
            // get throws.
            result
                    .append("<tr align=center><td height=0><b>")
                    .append(_stateVector.get(index + j + 1).getCode())
                    .append("</b></td>");

            result
                    .append("<td height=0>")
                    .append(_stateVector.get(index + j + 1).getPunchTimeAsString())
                    .append("</td>");

            if (j + 1 < epreuveBaliseVectorSize) {
                result
                        .append("<td height=0><b>")
                        .append(_stateVector.get(index + j + 2).getCode())
                        .append("</b></td>");
                result
                        .append("<td height=0>")
                        .append(_stateVector.get(index + j + 2).getPunchTimeAsString())
                        .append("</td>");
            }
            if (j + 2 < epreuveBaliseVectorSize) {
                result
                        .append("<td height=0><b>")
                        .append(_stateVector.get(index + j + 3).getCode())
                        .append("</b></td>");
                result
                        .append("<td height=0>")
                        .append(_stateVector.get(index + j + 3).getPunchTimeAsString())
                        .append("</td>");
            }
            if (j + 3 < epreuveBaliseVectorSize) {
                result
                        .append("<td height=0><b>")
                        .append(_stateVector.get(index + j + 4).getCode())
                        .append("</b></td>");
                result
                        .append("<td height=0>")
                        .append(_stateVector.get(index + j + 4).getPunchTimeAsString())
                        .append("</td>");
            }
            result.append("</tr>");
        }
        // Only <tr> rows are produced, with no enclosing table element; the builder is returned so
        // more can be appended.
        return result;
    }

    @VisibleForTesting
    List<BaliseValidationState> getStateVector() {
        return _stateVector;
    }

    @VisibleForTesting
    int _getNumberOfMispunchCodes(final List<BaliseValidationState> stateVector) {
        // Works on the list passed in, not necessarily this object's own states.
        int counter = 0;
        for (final BaliseValidationState baliseValidationState : stateVector) {
            if (!baliseValidationState.isValidated()) counter++;
        }
        return counter;
    }

    @VisibleForTesting
    static String
    _generateExtraCodesHtml(
        final Map<Integer, List<Date>> extraCodes
    ) {
        final StringBuilder html = new StringBuilder();

        // An empty map yields an empty string, so toHtml adds nothing after the <br>.
        if (!extraCodes.isEmpty()) {
            html.append("<font color=blue> Codes en plus : ");

            // Codes come in the map's entrySet order; each time becomes its own " code - time /"
            // item, e.g. code 31 with times t1 and t2 gives " 31 - t1 / 31 - t2 /".
            for (final Map.Entry<Integer, List<Date>> entry : extraCodes.entrySet()) {
                final int extraCode = entry.getKey();
                final List<Date> timesOfExtraCode = entry.getValue();

                for (final Date timeOfExtraCode : timesOfExtraCode) {
                    html
                        .append(" ")
                        .append(extraCode)
                        .append(" - ")
                        .append(DateTimeUtils.dateToString(timeOfExtraCode))
                        .append(" /");
                }
            }

            // Removes the last character, the "/" after the final item; if every list in the map
            // is empty, it removes the header's trailing space instead.
            html.deleteCharAt(html.length() - 1);
            html.append("</font>");
        }

        return html.toString();
    }

}
