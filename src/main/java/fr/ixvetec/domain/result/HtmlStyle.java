/*
 * Holds inline CSS fragments and opening table-cell tags for HTML result tables. Callers supply
 * the cell content and the closing td tag.
 */
package fr.ixvetec.domain.result;

public class HtmlStyle
{
    public static final String HTML_HEADER_COLUMN_STYLE = "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;";
    public static final String HTML_ODD_ROW_STYLE = "background-color:#EAEAEA;";
    public static final String HTML_EVEN_ROW_STYLE = "background-color:#FFF;";
    public static final String HTML_RANK_CELL_STYLE = "background-color:#008000;color:#FFF;";

    /**
     * Embeds the header style in a single-quoted style attribute, so the style strings must not
     * contain single quotes.
     */
    public static final String START_OF_TABLE_HEADER_COLUMN1 = "<td style='" + HTML_HEADER_COLUMN_STYLE + "'>";
    public static final String START_OF_TABLE_HEADER_COLUMN2 = "<td style='border:1px solid #000;'>";
}
