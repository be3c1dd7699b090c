/*
 * Links the welbemex SportIdentHandler to the desktop application. The panel view sets the zero time
 * and port, then calls start, which opens a new handler with this object as its listener, and
 * calls stop to end it. Each card read arrives in handleEcard, which moves the work to the Swing
 * event thread. There it builds a PuceResult for the current etape, fills it with the card times
 * and filtered punches, shows the result dialog and reports the card back to the view. Cards not
 * linked to a team go through PuceRegistrationDialog first, and communication status callbacks
 * become station states shown by the presenter.
 */
package fr.ixvetec.desktop.sportident_panel;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.registration.PuceRegistrationDialog;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.welbemex.CommStatus;
import net.welbemex.SportIdentHandler;
import net.welbemex.SportIdentListener;
import net.welbemex.dataframe.SportIdentDataFrame;
import net.welbemex.dataframe.SportIdentPunch;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Classe chargée de lire les puces sportIdent <br>
 * Dans le cas où une puce n'est pas connue elle appelle une boite de dialogue {@link fr.ixvetec.desktop.registration.PuceRegistrationDialog}
 * demandant d'ajouter une équipe à la course.
 */
final class SportIdentPuceReaderInSportIndentPanel
    implements SportIdentListener
{
    private final DesktopPresenter _presenter;
    private final ISportIdentPanelView _sportIdentPanelView;

    // Le port sport-ident duquel lire les données
    private String _portName = "";

    /** Heure zéro en millisecondes (9h00 par défaut) */
    private long _zeroTimeInMilliseconds = 9 * 3600L * 1000L;

    /** Le handler du port de communication du lecteur SportIdent */
    private SportIdentHandler _portHandler;

    /**
     * Construit la classe pilotant le {@link SportIdentHandler}
     * @param presenter La classe principale de l'application
     * @param sportIdentPanelView La classe permettant d'afficher les données dans l'interface graphique
     */
    SportIdentPuceReaderInSportIndentPanel(DesktopPresenter presenter, ISportIdentPanelView sportIdentPanelView)
    {
        _presenter = presenter;
        _sportIdentPanelView =sportIdentPanelView;
    }


    @Override
    public void handleEcard(SportIdentDataFrame puce)
    {
        // Pour la gestion de l'affichage de l'interface graphique
        SwingUtilities.invokeLater(()->
        {
            try {
                // The SI number is the key used to find the team for the current etape.
                String puceId = puce.getSiNumber();

                // Création du PuceResult de la puce
                PuceResult puceResult = _presenter.getRaid().createPuceResultForCurrentEtape(puceId);
                // A PuceResult without a team means the card is not registered; after a successful
                // registration a new PuceResult is created for the same number and only then
                // filled with the card data.
                if( puceResult.getEquipe() != null)
                {
                    // Mise à jour des valeurs de la puce injectées dans le PuceResult
                    _setResultToPuce(puce, puceResult);

                    _presenter.showSportIdentResulDialog(_presenter.getFrame(), puceResult, false);
                    // Reported to the view only for cards linked to a team; a cancelled
                    // registration leaves the previous last card in place.
                    _sportIdentPanelView.setLastPuceRead( puceResult);
                }
                else
                {
                    // Demande si on doit ajouter cette puce (non enregistrée) à une équipe [+ supporte une annulation].
                    if (PuceRegistrationDialog.askWhatToDoWithNewPuce(_presenter.getFrame(), _presenter, puceId))
                    {
                        // Récupère un nouveau PuceResult correspondant à la puce ajoutée précéd. à une équipe
                        puceResult = _presenter.getRaid().createPuceResultForCurrentEtape( puceId);

                        // Mise à jour des valeurs de la puce injectées dans le PuceResult
                        _setResultToPuce(puce, puceResult);

                        // Affiche le tableau de la puce actuelle
                        _presenter.showSportIdentResulDialog( _presenter.getFrame(), puceResult,false);
                        _sportIdentPanelView.setLastPuceRead( puceResult);
                    }
                }
            } catch (ParcoursVector.NoActiveEtapeException e)
            {
                // Without an active etape no PuceResult can be built, so the card data is dropped
                // after the error is shown.
                ErrorPane.show( SwingGui.getRootFrame(), ErrorCode.ERROR_123);
            }
        });
    }

    @Override
    public void notify(CommStatus status)
    {
        // Only ON is acted on; any other plain status leaves the displayed station state
        // unchanged.
        if( status == CommStatus.ON)
        {
            // Pour la gestion de l'affichage de l'interface graphique
            SwingUtilities.invokeLater(()->
                _presenter.displayStationStatus( SportIdentStationState.READY)
            );
        }
    }

    /**
     * Any error, whatever its status or message, is shown as a failed station.
     */
    @Override
    public void notify(CommStatus errorStatus, String errorMessage)
    {
        // Pour la gestion de l'affichage de l'interface graphique
        SwingUtilities.invokeLater(()->
                _presenter.displayStationStatus( SportIdentStationState.FAILED)
        );
    }

    /**
     * Paramétrage du temps ZERO de la puce.
     * @param hours l'heure du zéro de la puce (0h00-23h59)
     * @param minutes les minutes du zéro de la puce (0min-59min)
     */
    void setZeroTimeInMilliseconds(int hours, int minutes)
    {
        // Example: 9 h 30 gives 9 × 3,600,000 + 30 × 60,000 = 34,200,000 ms; the field default of
        // 9 h 00 is 32,400,000.
        _zeroTimeInMilliseconds = hours * 3600L * 1000L + minutes * 60L * 1000L;
    }

    /**
     * Démarrer le handler SportIdent
     * @return {@code true} si le démarrage de la liaison série avec la SportIdent à réussi, {@code false} sinon.
     */
    boolean start()
    {
        // A fresh handler is created on each start, and the zero time must be given to it before
        // connect.
        _portHandler = new SportIdentHandler(this);
        _portHandler.setZeroHourInMilliseconds( _zeroTimeInMilliseconds);

        try
        {
            // Only an invalid port exception is turned into false; any other exception from
            // connect propagates to the caller.
            _portHandler.connect(_portName, _presenter.getBackupDirectoryPath());
            return true;
        }
        catch (SerialPortInvalidPortException ignored) { /* do nothing */ }

        return false;
    }

    /**
     * Interruption de la liaison série avec la SportIdent.
     */
    void stop()
    {
        // Does nothing if start has never been called.
        if( _portHandler != null)
        {
            _portHandler.stop();
        }
    }

    /**
     * Détermine le nom du port série vers lequel la connexion va se faire.
     * @param portName Le nom du port à utiliser pour la liaison série.
     */
    void setPortName(String portName)
    {
        _portName = portName;
    }

    /**
     * Détermine si une date de pointage est postérieure ou non à la date d'arrivée de la puce.
     * @param finishTime La date d'arrivée
     * @param punchTime La date de pointage à comparer à la date d'arrivée
     * @return {@code true} si la date d'arrivée est négative ou si la date de pointage est antérieure ou égale à la date d'arrivée, {@code false} sinon.
     */
    @VisibleForTesting
    static boolean isPunchedBeforeEnd(long finishTime, long punchTime)
    {
        // A negative finish time makes every punch count as before the end; with a finish at 5,000
        // ms, a punch at 5,000 is kept and one at 5,001 is not.
        return (finishTime < 0) || (punchTime <= finishTime);
    }

    /**
     * Injecte les données de la sportIdent dans le {@link PuceResult}.
     * @param card La sportIdent à lire
     * @param puceResult Le PuceResult de la sportIdent
     */
    private void _setResultToPuce(SportIdentDataFrame card, PuceResult puceResult)
    {
        PuceElectronique puce = puceResult.getPuceElectronique();
        // Id, start time and finish time are copied from the card as read.
        puce.setId( card.getSiNumber());
        puce.setStartTimeInMs( card.getStartTimeInMs());
        puce.setFinishTimeInMs( card.getFinishTimeInMs());

        // Affecte les partiels à la puce Electronique
        List<Partiel> partiels = new ArrayList<>();

        SportIdentPunch[] punches = card.getPunches();
        long finishTime = card.getFinishTimeInMs();
        for(SportIdentPunch punch : punches)
        {
            long punchTimeInMs = punch.timestamp();

            // Tente de juger intelligemment l'enregistrement ou la non-inscription du partiel dans la puce :
            //
            //  1) si le POINT n'a pas été fait après l'ARRIVEE, il est ajouté (cas normal dans un raid d'orientation);
            //  2) si le POINT a été fait après l'ARRIVEE, il est ajouté seulement si son épreuve était répertoriée pour cette puce.
            //      --> ainsi, si un concurrent a fait des points à la suite de l'arrivée dans une épreuve autorisée (pour lui), ces points sont conservés
            //      --> ainsi, si un concurrent a fait des points à la suite de l'arrivée dans une autre épreuve (non autorisée pour lui), ces points ne sont pas conservés
            //
            // NB en cas de non-respect de cette règle métier, ça ne plante pas, ça ne crée juste pas le partiel dans la puce associée.
            boolean isPunchedBeforeEnd = isPunchedBeforeEnd(finishTime, punchTimeInMs);
            // Asked for every punch, even those the time test already keeps; the punch code is
            // passed as the balise to check.
            boolean isBaliseOfEpreuveDoneAfterFinish = _presenter.isBaliseOfEpreuveDoneAfterFinish(puceResult, punch.code());
            if( isPunchedBeforeEnd || isBaliseOfEpreuveDoneAfterFinish)
            {
                // Partiels are added in the order in which the card returns its punches.
                Partiel partiel = new Partiel( punch.code(), punchTimeInMs);
                partiels.add( partiel);
            }
        }

        // The list built here replaces the puce's partiels as a whole; a card with no punches
        // leaves the puce with an empty list.
        puce.setPartiels( partiels);
    }
}
