/*
 * Collects per-code validation states, appended by add from parallel arrays, and renders them
 * together with extra codes as an HTML fragment. toHtml starts with a red count of non-validated
 * codes and a red AAA when the last code is not validated. It then shows each code in green or red
 * and ends with a blue list of extra codes. setExtraCodes replaces the map that this list is built
 * from.
 */
package fr.ixvetec.result.etape;

import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class BaliseValidationStateVector {
  private final List<BaliseValidationState> _stateVector = new ArrayList<>();
  private Map<Integer, List<Date>> _extraCodes = new HashMap<>();

  public String toHtml() {
    StringBuilder html = new StringBuilder("<html><body>");
    String code;
    int numberOfPM;

    numberOfPM = _getNumberOfMispunchCodes(this._stateVector);
    if (numberOfPM > 0) {
      html.append("<font color=red>  ").append(numberOfPM).append(" PM : </font>");
    }
    // getLast throws on an empty list, so at least one state must be added before calling toHtml.
    if (!_stateVector.getLast().isValidated()) {
      html.append("<font color=red>  AAA </font>");
    }

    for (BaliseValidationState codeValidationState : this._stateVector) {
      // Codes 16 and 15 are displayed as D and A; every other code prints as its number.
      if (codeValidationState.getCode() == 16) {
        code = "D";
      } else if (codeValidationState.getCode() == 15) {
        code = "A";
      } else {
        code = codeValidationState.getCode() + "";
      }
      if (codeValidationState.isValidated()) {
        html.append("<font color=green> ").append(code).append(" </font>");
      } else {
        html.append("<font color=red> ").append(code).append(" </font>");
      }
    }
    html.append("<br>");
    html.append(_getExtraCodesHtml(_extraCodes));
    html.append("</body></html>");
    return html.toString();
  }

  List<BaliseValidationState> getStateVector() {
    return this._stateVector;
  }

  void setExtraCodes(Map<Integer, List<Date>> extraCodes) {
    this._extraCodes = extraCodes;
  }

  /**
   * The three arrays are read at the same index, so validationState and punchTimes must be at
   * least as long as codes.
   */
  void add(int[] codes, boolean[] validationState, String[] punchTimes) {
    for (int i = 0; i < codes.length; i++) {
      this._stateVector.add(new BaliseValidationState(codes[i], validationState[i], punchTimes[i]));
    }
  }

  @VisibleForTesting
  int _getNumberOfMispunchCodes(List<BaliseValidationState> stateVector) {
    int counter = 0;
    for (BaliseValidationState baliseValidationState : stateVector) {
      if (!baliseValidationState.isValidated()) {
        counter++;
      }
    }
    return counter;
  }

  @VisibleForTesting
  static String _getExtraCodesHtml(Map<Integer, List<Date>> extraCodes) {
    StringBuilder html = new StringBuilder();

    // An empty map yields an empty string, so the blue label is not shown.
    if (!extraCodes.isEmpty()) {
      int extraCode;
      List<Date> timesOfExtraCode;

      html.append("<font color=blue> Codes en plus : ");
      for (Map.Entry<Integer, List<Date>> entry : extraCodes.entrySet()) {
        extraCode = entry.getKey();
        timesOfExtraCode = entry.getValue();

        // Each occurrence renders as " code - time /", so code 31 punched twice gives " 31 - t1 /
        // 31 - t2 /" before the trailing slash is dropped.
        for (Date timeOfExtraCode : timesOfExtraCode) {
          html.append(" ").append(extraCode).append(" - ").append(DateTimeUtils.timeToString(timeOfExtraCode)).append(" /");
        }
      }
      // Delete last '/'
      html.deleteCharAt(html.length() - 1);
      html.append("</font>");
    }
    return html.toString();
  }
}
