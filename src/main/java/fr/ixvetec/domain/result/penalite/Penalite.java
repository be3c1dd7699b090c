/*
 * Holds one named penalty category of a parcours and étape, and the PenaliteIndividuelle entries
 * given under it. Entries are found by their puce ids string compared exactly, as Raid builds its
 * penalty table with the équipe's joined puce ids as key; adding an entry replaces the one with the
 * same puce ids, so an équipe has at most one entry per category.
 */
package fr.ixvetec.domain.result.penalite;

import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;

/**
 * Catégorie de pénalités (nom, parcours et étape) et ses pénalités individuelles.
 */
public final class Penalite {
    private String _name = "";
    private Parcours _parcours;
    private Etape _etape;
    private final List<PenaliteIndividuelle> _penaliteIndividuelleVector = new ArrayList<>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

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

    /** @return The list itself, so callers may add to it directly */
    public List<PenaliteIndividuelle> getPenaliteIndividuelleVector() {
        return _penaliteIndividuelleVector;
    }

    /**
     * @param puce Puce ids of the équipe, as joined by Equipe.getPuceIdsAsString
     * @return The entry for exactly these puce ids, or {@code null} if none
     */
    public PenaliteIndividuelle getPenaliteIndividuelle(String puce) {
        for (var penaliteIndividuelle : _penaliteIndividuelleVector) {
            if (penaliteIndividuelle.getPuceIds().equals(puce)) {
                return penaliteIndividuelle;
            }
        }
        return null;
    }

    /**
     * Adds the entry, replacing the one with the same puce ids: the editor hands back new objects
     * both when it creates and when it edits an entry.
     */
    public void addPenaliteIndividuelle(PenaliteIndividuelle penaliteIndividuelle) {
        deletePenalitePuce(penaliteIndividuelle.getPuceIds());
        _penaliteIndividuelleVector.add(penaliteIndividuelle);
    }

    /** Removes the entries of exactly these puce ids. */
    public void deletePenalitePuce(String puce) {
        _penaliteIndividuelleVector.removeIf(penaliteIndividuelle -> penaliteIndividuelle.getPuceIds().equals(puce));
    }

    public boolean hasPuce(String puce) {
        return getPenaliteIndividuelle(puce) != null;
    }

    /** @return Penalty points of these puce ids; call hasPuce first */
    public int getPoints(String puce) {
        return getPenaliteIndividuelle(puce).getPoints();
    }

    /** @return Penalty time in seconds of these puce ids; call hasPuce first */
    public int getTempsInS(String puce) {
        return getPenaliteIndividuelle(puce).getTimeInS();
    }
}
