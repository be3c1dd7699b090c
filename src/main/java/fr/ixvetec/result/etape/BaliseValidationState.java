/*
 * Immutable record of one expected code, whether it was validated, and its punch time text.
 */
package fr.ixvetec.result.etape;

import java.util.Objects;

final class BaliseValidationState {
  private final int _code;
  private final boolean _validated;
  private final String _punchTime;

  BaliseValidationState(int code, boolean validationState, String punchTime) {
    _code = code;
    _validated = validationState;
    // A null punch time becomes "PM", the same marker the strategies write for missed balises.
    _punchTime = Objects.requireNonNullElse(punchTime, "PM");
  }

  int getCode() {
    return _code;
  }

  boolean isValidated() {
    return _validated;
  }

  String getPunchTime() {
    return _punchTime;
  }
}
