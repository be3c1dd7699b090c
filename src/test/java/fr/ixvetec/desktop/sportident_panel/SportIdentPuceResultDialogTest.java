/*
 * The result ticket shown for a chip read: validating stores the result and saves the raid, a
 * second read of the chip is announced and replaces it; a chip outside the chosen team cannot be
 * validated nor printed; automatic validation stores each new result as it opens; a finish not
 * punched is offered as the current time, moved past the zero hour.
 */
package fr.ixvetec.desktop.sportident_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.ChipDesk;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import net.welbemex.dataframe.SportIdentAbstractDataFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SportIdentPuceResultDialogTest {
    /**
     * Resource keys of the ticket's buttons, passed to button.
     */
    private static final String VALIDATE = "sportident_puce_result_dialog.validate_and_print.button";
    private static final String CLOSE = "sportident_puce_result_dialog.cancel.button";

    @TempDir
    Path _folder;

    private ChipDesk _desk;

    @BeforeEach
    void setUp() throws Exception {
        _desk = new ChipDesk(_folder);
    }

    @AfterEach
    void tearDown() throws Exception {
        _desk.dispose();
    }

    @Test
    void validatingStoresTheResultAndSavesTheRaidThenAnotherReadReplacesIt() throws Exception {
        final PuceResult first = _read("12345", 39_600_000L);
        // Reassigned below because the second read opens a new dialog with the same title.
        JDialog dialog = _show(first);
        later(button(dialog, VALIDATE)::doClick);
        // Dialogs are found by title, so no dialog with that title showing means the ticket has
        // closed.
        waitFor(() -> !_isShowing("12345"));
        assertSame(first, _desk.raid.existsPuceResult(first));
        // Validating also writes the raid file, which now holds the first finish, 39600000.
        assertTrue(Files.readString(_desk.raidFile.toPath()).contains("<finish>39600000</finish>"));

        final PuceResult second = _read("12345", 41_400_000L);
        dialog = _show(second);
        // A second read of chip 12345 shows the error1 label, since the chip already has a stored
        // result.
        assertTrue(_hasLabel(dialog, L10n.getString("sportident_puce_result_dialog.error1")));
        later(button(dialog, VALIDATE)::doClick);
        waitFor(() -> !_isShowing("12345"));
        // One result, not two: the second replaces the first, and the file now holds its 11:30
        // finish, 41400000.
        assertEquals(1, _desk.raid.getPuceResultVector().size());
        assertSame(second, _desk.raid.existsPuceResult(second));
        assertTrue(Files.readString(_desk.raidFile.toPath()).contains("<finish>41400000</finish>"));
    }

    @Test
    void aChipOutsideTheChosenTeamCannotBeValidatedNorPrinted() throws Exception {
        final Parcours empty = new Parcours("Vide");
        // An extra parcours with no team, used below to leave the team choice empty.
        _desk.raid.addParcours(empty);
        final JDialog dialog = _show(_read("12345", 39_600_000L));
        onEdt(() -> {
            // The team combo box is told apart from the parcours one by the type of its first
            // item.
            find(dialog, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Equipe)
                    .setSelectedItem(_desk.equipe2);
            // Chip 12345 is not among equipe2's chips, so the error6 label shows and both validate
            // and print are disabled.
            assertTrue(_hasLabel(dialog, L10n.getString("sportident_puce_result_dialog.error6")));
            assertFalse(button(dialog, VALIDATE).isEnabled());
            assertFalse(button(dialog, "sportident_puce_result_dialog.print.button").isEnabled());
            // A parcours without teams.
            find(dialog, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Parcours)
                    .setSelectedItem(empty);
            // With no team to choose, validation stays disabled as well.
            assertFalse(button(dialog, VALIDATE).isEnabled());
        });
        later(button(dialog, CLOSE)::doClick);
        waitFor(() -> !_isShowing("12345"));
        // Closing without validating stores nothing.
        assertFalse(_desk.raid.getPuceResultVector().isNotEmpty());
    }

    @Test
    void automaticValidationStoresEachNewResultAsItOpens() throws Exception {
        final JDialog first = _show(_read("12345", 39_600_000L));
        final String automatic = L10n.getString("sportident_puce_result_dialog.automate.checkbox");
        // Automatic validation is ticked on the first dialog and kept for the next ones; this
        // dialog itself is closed without storing anything.
        onEdt(() -> find(first, JCheckBox.class, c -> automatic.equals(c.getText())).doClick());
        later(button(first, CLOSE)::doClick);
        waitFor(() -> !_isShowing("12345"));
        assertFalse(_desk.raid.getPuceResultVector().isNotEmpty());

        // A finish of -1 gives a read with no finish punched, so the dialog asks the warning
        // question answered below.
        final PuceResult second = _read("22222", -1);
        final JDialog dialog = _show(second);
        try {
            // The result is stored as soon as the dialog opens, before the question is answered.
            waitFor(() -> _desk.raid.existsPuceResult(second) != null);
            // The finish set afterwards is stored and saved as well.
            answer(dialog(L10n.getString("warning")), 0);
            waitFor(second::isFinishControlPunched);
            // The expected text is built from whatever finish was set, since that finish comes
            // from the clock.
            final String finish = "<finish>" + second.getPuceElectronique().getFinishTimeInMs() + "</finish>";
            waitFor(() -> Files.readString(_desk.raidFile.toPath()).contains(finish));
        } finally {
            // The choice is kept for the session: set it back for the other tests.
            onEdt(() -> find(dialog, JCheckBox.class, c -> automatic.equals(c.getText())).doClick());
            later(button(dialog, CLOSE)::doClick);
        }
    }

    @Test
    void aMissingFinishIsOfferedAsTheCurrentTime() throws Exception {
        final PuceResult result = _read("22222", -1);
        final long zeroHour = _desk.raid.getHourZero().getTimeInMs();
        // Computed before the dialog opens: the current time moved past the zero hour, with a
        // period of one day, 86_400_000 ms.
        final long before = SportIdentAbstractDataFrame.advanceTimePast(DateTimeUtils.getCurrentLocaleTimeInMs(), zeroHour, 86_400_000L);
        final JDialog dialog = _show(result);
        // answer returns the question, which must be the finish validation question.
        final Object question = answer(dialog(L10n.getString("warning")), 0);
        assertEquals(L10n.getString("sportident_puce_result_dialog.finish_validation_question"), question);
        waitFor(result::isFinishControlPunched);

        final long finish = result.getPuceElectronique().getFinishTimeInMs();
        // The finish falls within the day that starts at the zero hour.
        assertTrue(finish >= zeroHour && finish < zeroHour + 86_400_000L);
        // The finish also lies within one minute of the time computed before the dialog opened,
        // which leaves room for the time the test takes.
        assertTrue(Math.abs(finish - before) < 60_000L);
        later(button(dialog, CLOSE)::doClick);
        waitFor(() -> !_isShowing("22222"));
        // The finish was set, but closing without validating leaves the raid without the result.
        assertNull(_desk.raid.existsPuceResult(result));
    }

    /** A read of this chip for the current étape, started at 10:00, as the reader builds it. */
    private PuceResult _read(String puceId, long finishTimeInMs) throws Exception {
        // Built like the reader builds it: created for the current étape, then given the chip id,
        // a 10:00 start and the finish.
        final PuceResult result = _desk.raid.createPuceResultForCurrentEtape(puceId);
        result.getPuceElectronique().setId(puceId);
        result.getPuceElectronique().setStartTimeInMs(36_000_000L);
        result.setFinishTimeInMs(finishTimeInMs);
        return result;
    }

    private JDialog _show(PuceResult result) throws Exception {
        // Queued with later; the dialog is then awaited by its title, which carries the chip id.
        later(() -> _desk.presenter.showSportIdentResulDialog(_desk.desktop, result, false));
        return dialog(L10n.getString("sportident_puce_result_dialog.title", result.getPuceElectronique().getId()));
    }

    private static boolean _isShowing(String puceId) {
        // showing returns null when no dialog with that title is shown.
        return showing(L10n.getString("sportident_puce_result_dialog.title", puceId)) != null;
    }

    private static boolean _hasLabel(JDialog dialog, String text) {
        // True when some label has exactly this text.
        return find(dialog, JLabel.class, l -> text.equals(l.getText())) != null;
    }
}
