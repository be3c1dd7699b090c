/*
 * Builds the HTML text of a team label: a bold dossard, then the category short name in a colored
 * span or two spaces when there is none, then the name, the chip ids in brackets in monospace, and
 * NC or ABS markers. For example, dossard "12", no category, name "A&B", chips "1,2" and absent
 * give "<html><b>12</b>   A&amp;B [<span …>1,2</span>] (ABS)</html>".
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.domain.core.equipe.Equipe;

final class EquipeHtmlFormatter {

  private EquipeHtmlFormatter() {}

  static String toHtml(Equipe equipe) {
    final StringBuilder html = new StringBuilder("<html>");
    html.append("<b>").append(_escape(equipe.getDossard())).append("</b>");

    if (equipe.getCategorie() != null) {
      html.append(" <span style='font-weight:600;color:#fe7e00;'>")
          .append(_escape(equipe.getCategorie().getShortName()))
          .append("</span>");
    } else {
      html.append("  ");
    }

    html.append(" ").append(_escape(equipe.getName()));
    html.append(" [<span style='font-family:monospace;font-size:0.9em;'>")
        .append(_escape(equipe.getPuceIdsAsString()))
        .append("</span>]");

    if (equipe.isNotClassified()) {
      html.append(" (NC)");
    }

    if (equipe.isAbsent()) {
      html.append(" (ABS)");
    }

    html.append("</html>");
    return html.toString();
  }

  // Escapes user-entered text so it is shown literally inside the HTML label.
  private static String _escape(Object value) {
    // String.valueOf turns null into "null". The ampersand is replaced first, so the entities
    // added by later replacements are not escaped a second time ("<" stays "&lt;", not
    // "&amp;lt;").
    return String.valueOf(value)
        .replace("&", "&amp;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
        .replace("\"", "&quot;")
        .replace("'", "&#39;");
  }
}
