/*
 * Fixed catalogue of error codes, each pairing the number shown in an error dialog title with the
 * localisation key of its message text. ErrorPane reads both: the number goes into the title, and
 * the key, when there is one, selects the message body.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
// CHECKSTYLE:OFF
public enum ErrorCode {
    /**
     * Several codes share one message key, such as 100, 102 and 103, so only the number in the
     * title tells those failures apart. The number is stored explicitly and is never derived from
     * the constant's position.
     */
    ERROR_100(100, "xml_raid.write.error1"),
    ERROR_101(101, "desktop_presenter.error2"),
    ERROR_102(102, "xml_raid.write.error1"),
    ERROR_103(103, "xml_raid.write.error1"),
    ERROR_104(104, "xml_raid.read.error1"),
    ERROR_105(105, "xml_raid.read.error2"),
    ERROR_106(106, "xml_raid.read.error3"),
    ERROR_107(107, "desktop_presenter.error2"),
    ERROR_108(108, "desktop_presenter.error1"),
    ERROR_109(109, "csv_puce_result.error2"),
    ERROR_110(110, "csv_puce_result_import.error6"),
    ERROR_111(111, "csv_puce_result.error2"),
    ERROR_112(112, "csv_puce_result_import.error6"),
    ERROR_113(113, "csv_puce_result.error2"),
    ERROR_114(114, "raid_settings.categorie.delete.error"),
    ERROR_115(115, "csv_puce_result.error1"),
    ERROR_116(116, "csv_penalty_helper.error2"),
    ERROR_117(117, "html_viewer.save.error"),
    ERROR_118(118, "parcours_html_helper.error1"),
    ERROR_119(119, "simulator.save.error1"),
    ERROR_120(120, "sportident_panel.error1"),
    ERROR_121(121, "sportident_panel.error2"),
    ERROR_122(122, "csv_puce_result.error2"),
    ERROR_123(123, "sportident_puce_reader.error"),
    ERROR_124(124, "result_view.detailed_result.tools.print.error"),
    ERROR_125(125, "equipe_editor.error1"),
    /**
     * A null key means ErrorPane.show has no localised text and shows the caller's arguments
     * themselves as the message.
     */
    ERROR_126(126, null),
    ERROR_127(127, null),
    ERROR_128(128, "csv_equipe_helper.error1"),
    ERROR_129(129, "equipe_panel.puce_reader.error1"),
    ERROR_130(130, "equipe_panel.puce_reader.error2"),
    ERROR_131(131, "csv_equipe_helper.error1"),
    ERROR_132(132, "csv_equipe_helper.error1"),
    ERROR_133(133, null),
    ERROR_134(134, "documentation_view.manual.error1"),
    ERROR_135(135, "documentation_view.manual.error2"),
    ERROR_137(137, "result_view.detailed_result.tools.print.error"),
    ERROR_138(138, "result_view.detailed_result.export.failure1"),
    ERROR_139(139, "sport_ident_connection.error"),
    ERROR_140(140, "sport_ident_connection.error"),
    ERROR_141(141, "connection_view.test_failure"),
    ERROR_142(142, "global_settings.bad_directory.error"),
    ERROR_143(143, "global_settings.directory.error"),
    ERROR_144(144, "raid_panel.epreuve.delete.error"),
    ERROR_145(145, null),
    ERROR_146(146, "csv_epreuve_helper.error3"),
    ERROR_147(147, "csv_epreuve_helper.error3"),
    ERROR_149(149, "csv_penalty_helper.error1"),
    ERROR_150(150, "new_version.update.error"),
    ERROR_151(151, "desktop_presenter.error1"),
    ERROR_152(152, null),
    ERROR_153(153, null),
    ERROR_154(154, null),
    ERROR_155(155, "csv_epreuve_helper.error1"),
    ERROR_156(156, "result_view.detailed_result.export.failure2"),
    ERROR_157(157, null),
    ERROR_158(158, "equipe_displacement_dialog.error");
    // CHECKSTYLE:ON

    private final int _code;
    /**
     * May be null, and callers must handle that, as ErrorPane.show does by falling back to the raw
     * arguments.
     */
    private final String _messageKey;

    /**
     * Create a new Error Code
     * @param code - the error code
     * @param messageKey - the error message key
     */
    private ErrorCode(final int code, final String messageKey)
    {
        // Both values are fixed when the constant is created and never change afterwards.
        _code = code;
        _messageKey = messageKey;
    }

    /**
     * Get the error code
     * @return the error code
     */
    public int getCode()
    {
        // ErrorPane formats this value into the dialog title through the error localisation key.
        return _code;
    }

    /**
     * Get the Message Key
     * @return the Message Key
     */
    String getMessageKey()
    {
        // Package-private, so only classes in this package, such as ErrorPane, can turn a code
        // into message text.
        return _messageKey;
    }
}
