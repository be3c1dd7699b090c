/*
 * Holds one card read attached to the parcours, étape and équipe it counts for. The card data
 * itself is the PuceElectronique, created with the result so it is never null; parcours, étape and
 * équipe stay null until set, which is how a read not yet matched to an équipe is recognised.
 * The punch queries hand on to the PuceElectronique, and toCSV writes the row that
 * CsvPuceResultService.importFromFile reads back.
 */
package fr.ixvetec.domain.result.puce;

import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

/**
 * Résultat d'une puce (SI) pour une étape d'un parcours et une équipe.
 */
public final class PuceResult {
    private final PuceElectronique _puceElectronique = new PuceElectronique();
    private Parcours _parcours;
    private Etape _etape;
    private Equipe _equipe;

    public Parcours getParcours() {
        return _parcours;
    }

    public void setParcours(Parcours parcours) {
        _parcours = parcours;
    }

    public Etape getEtape() {
        return _etape;
    }

    public void setEtape(Etape etape) {
        _etape = etape;
    }

    public Equipe getEquipe() {
        return _equipe;
    }

    public void setEquipe(Equipe equipe) {
        _equipe = equipe;
    }

    public PuceElectronique getPuceElectronique() {
        return _puceElectronique;
    }

    /** @return Codes of the punched balises, in time order */
    public List<Integer> getCodes() {
        return _puceElectronique.getCodes();
    }

    /** @return Times of the punches in milliseconds, in the same order as getCodes */
    public List<Long> getTimeInMilliseconds() {
        return _puceElectronique.getTimesInMilliseconds();
    }

    /**
     * @param code Code of the balise
     * @return Index of the first punch of this code, or -1 if it was not punched
     */
    public int getPuceIndex(int code) {
        return _puceElectronique.getPartielIndexOf(code);
    }

    public boolean isFinishControlPunched() {
        return _puceElectronique.isFinishControlPunched();
    }

    public void setFinishTimeInMs(long finishTimeInMs) {
        _puceElectronique.setFinishTimeInMs(finishTimeInMs);
    }

    /**
     * Columns, separated by ';': parcours, étape, dossard, équipe name, catégorie short name, puce
     * id, start time, finish time, then one code;time pair per punch. Times are written by
     * DateTimeUtils.millisecondsToTimeAsString ("h:mm:ss", "-0:00:00" or "--:--" for no time),
     * the forms CsvPuceResultService.importFromFile reads back.
     */
    public String toCSV() {
        StringBuilder csvText = new StringBuilder();
        csvText.append(_parcours.getName()).append(";")
                .append(_etape.getName()).append(";")
                .append(_equipe.getDossard()).append(";")
                .append(_equipe.getName()).append(";")
                .append(_equipe.getCategorie() != null ? _equipe.getCategorie().getShortName() : "").append(";")
                .append(_puceElectronique.getId()).append(";")
                .append(DateTimeUtils.millisecondsToTimeAsString(_puceElectronique.getStartTimeInMs())).append(";")
                .append(DateTimeUtils.millisecondsToTimeAsString(_puceElectronique.getFinishTimeInMs()));
        for (var partiel : _puceElectronique.getPartiels()) {
            csvText.append(";").append(partiel.getCode())
                    .append(";").append(DateTimeUtils.millisecondsToTimeAsString(partiel.getTimeInMs()));
        }
        return csvText.toString();
    }
}
