/*
 * A card handed to the SportIdent panel's reader becomes a chip result for the current
 * étape of the team holding the chip, its punches after the finish dropped unless their épreuve is
 * done after the finish; an unknown chip is first attached to a team; without an active étape the
 * card is dropped (ERROR_123); the last chip read is shown again, read only.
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
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.welbemex.dataframe.SportIdentDataFrame;
import net.welbemex.dataframe.SportIdentPunch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SportIdentPuceReaderTest {
    @TempDir
    Path _folder;

    private ChipDesk _desk;
    /**
     * The stub view fills this when the reader reports the last chip read; an AtomicReference lets
     * the test thread see a value set on another thread.
     */
    private final AtomicReference<PuceResult> _lastRead = new AtomicReference<>();
    private SportIdentPuceReaderInSportIndentPanel _reader;

    @BeforeEach
    void setUp() throws Exception {
        _desk = new ChipDesk(_folder);
        // A stub view that only records the last result, with an empty update, since most of these
        // tests check the result and not the panel.
        _reader = new SportIdentPuceReaderInSportIndentPanel(_desk.presenter, new ISportIdentPanelView() {
            @Override
            public void setLastPuceRead(PuceResult puceResult) {
                _lastRead.set(puceResult);
            }

            @Override
            public void update(DesktopPresenter presenter) {
            }
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        _desk.dispose();
    }

    @Test
    void aCardBecomesAResultOfItsTeamForTheCurrentEtape() throws Exception {
        // Finish at 11:00: 50 after it belongs to Apres, done after the finish; 31 after it is dropped.
        _reader.handleEcard(_card("12345", 39_600_000L, 31, 37_200_000L, 32, 38_400_000L, 50, 39_900_000L, 31, 40_200_000L));
        // The ticket opens for the chip and is closed with cancel, so nothing is validated.
        _close(dialog(L10n.getString("sportident_puce_result_dialog.title", "12345")));
        // waitFor polls until the view has been given the result.
        waitFor(() -> _lastRead.get() != null);

        final PuceResult result = _lastRead.get();
        assertSame(_desk.parcours, result.getParcours());
        assertSame(_desk.etape, result.getEtape());
        assertSame(_desk.equipe1, result.getEquipe());
        // The start comes from the card's 10:00 start, and the finish from its 11:00 finish.
        assertEquals(36_000_000L, result.getPuceElectronique().getStartTimeInMs());
        assertEquals(39_600_000L, result.getPuceElectronique().getFinishTimeInMs());
        // Five punches go in. 50 at 39_900_000 comes 5 minutes after the 39_600_000 finish yet is
        // kept, while the second 31 at 40_200_000 is dropped, leaving 31, 32, 50.
        assertEquals(List.of(31, 32, 50), result.getCodes());
        // The result went only to the view; the raid's result list stays empty because the ticket
        // was cancelled.
        assertFalse(_desk.raid.getPuceResultVector().isNotEmpty());
    }

    @Test
    void anUnknownCardIsAttachedToAChosenTeamThenRead() throws Exception {
        // Card 99999 is held by no team of the desk.
        _reader.handleEcard(_card("99999", 39_600_000L));
        // answer picks option 0 of the information dialog and returns its message, which is
        // checked to be the unknown-chip text for 99999.
        final Object question = answer(dialog(L10n.getString("information")), 0);
        assertEquals(L10n.getString("sportident_puce_result_dialog.error2", "99999"), question);

        final JDialog chooser = dialog(L10n.getString("sportident_puce_result_dialog.select.button"));
        onEdt(() -> {
            final JOptionPane pane = find(chooser, JOptionPane.class, p -> true);
            // Choosing the second team attaches the chip to it; the team editor that opens next is
            // closed before the ticket appears.
            pane.setInputValue(_desk.equipe2);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        later(button(dialog(L10n.getString("equipe_editor.title2")), "close")::doClick);
        _close(dialog(L10n.getString("sportident_puce_result_dialog.title", "99999")));
        waitFor(() -> _lastRead.get() != null);

        assertTrue(_desk.equipe2.containsPuceId("99999"));
        assertSame(_desk.equipe2, _lastRead.get().getEquipe());
    }

    @Test
    void aCardWithoutActiveEtapeIsDropped() throws Exception {
        // Marking the desk's étape finished leaves no active étape, so the reader reports
        // ERROR_123 instead of building a result.
        _desk.etape.setFinished(true);
        _reader.handleEcard(_card("12345", 39_600_000L));
        answer(dialog(L10n.getString("error", ErrorCode.ERROR_123.getCode())), 0);
        // An empty task run on the EDT waits until earlier queued work has run, so a late call to
        // setLastPuceRead would be seen by the check below.
        onEdt(() -> { });
        assertNull(_lastRead.get());
    }

    @Test
    void theLastCardIsShownAgainReadOnly() throws Exception {
        // The desktop's real panel is used here, so the last chip read shows up on it as a button.
        final SportIdentPanelViewImpl panel = find(_desk.desktop, SportIdentPanelViewImpl.class, p -> true);
        new SportIdentPuceReaderInSportIndentPanel(_desk.presenter, panel).handleEcard(_card("12345", 39_600_000L));
        final String title = L10n.getString("sportident_puce_result_dialog.title", "12345");
        _close(dialog(title));

        // The button labelled with the chip id is enabled once the panel has the result; waitFor
        // polls for it.
        waitFor(() -> find(panel, JButton.class, b -> "12345".equals(b.getText()) && b.isEnabled()) != null);
        later(find(panel, JButton.class, b -> "12345".equals(b.getText()))::doClick);
        final JDialog dialog = dialog(title);
        final String validate = L10n.getString("sportident_puce_result_dialog.validate_and_print.button");
        // Reopened from that button, the ticket is read only: the validate-and-print button is
        // hidden.
        assertFalse(find(dialog, JButton.class, b -> validate.equals(b.getText())).isVisible());
        _close(dialog);
    }

    /** A card started at 10:00 with this finish and these code, time pairs. */
    private static SportIdentDataFrame _card(String siNumber, long finishTimeInMs, long... punches) {
        // Punches come as code and time pairs, so the array is half the varargs length; ten values
        // give five punches, and the integer division drops an odd trailing value.
        final SportIdentPunch[] cardPunches = new SportIdentPunch[punches.length / 2];
        for (int i = 0; i < cardPunches.length; i++) {
            cardPunches[i] = new SportIdentPunch((int) punches[2 * i], punches[2 * i + 1]);
        }
        // Every card starts at 36_000_000 ms, that is 10:00.
        return new SportIdentDataFrame(siNumber, 36_000_000L, finishTimeInMs, cardPunches);
    }

    private static void _close(JDialog dialog) {
        // The cancel button is looked up by its resource key.
        later(button(dialog, "sportident_puce_result_dialog.cancel.button")::doClick);
    }
}
