/*
 * Team with one puce id for the whole team, not bound to any raider. Its CSV export writes a
 * single row, with every raider's last and first name appended as extra fields.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.model.puce.PuceResultVector;

import java.util.List;

public final class EquipeOnePuce extends Equipe {

    /**
     * An empty id means no puce, which getPuceCount relies on.
     */
    private String _puceId = "";

    public EquipeOnePuce(final PuceResultVector puceResultVector) {
        super(puceResultVector);
    }

    @Override
    public String getPuceId() {
        return _puceId;
    }

    @Override
    public void setPuceId(final String puceId) {
        // Stored as given, without trimming or splitting, unlike the multiple-puce parser.
        _puceId = puceId;
    }

    /**
     * Define the puce id, replacing the previous one.
     */
    @Override
    public void addPuceId(final String puceId) {
        _puceId = puceId;
    }

    /**
     * If a puce is set, return 1. Else, 0
     */
    @Override
    public int getPuceCount() {
        return _puceId.isEmpty() ? 0 : 1;
    }

    @Override
    public String toCSV(final String parcoursName) {
        // Produces bib;name;puce;category;course, then ;last;first per raider, so two raiders give
        // nine fields.
        StringBuilder csv = new StringBuilder(getBib());
        csv.append(";");
        csv.append(getName());
        csv.append(";");
        csv.append(_puceId);
        csv.append(";");
        csv.append(getCategorie().getShortName());
        csv.append(";");
        csv.append(parcoursName);

        List<Raideur> raideurVector = getRaideurVector().getRaideurVector();
        for (Raideur raideur : raideurVector) {
            csv.append(";");
            csv.append(raideur.getLastname());
            csv.append(";");
            csv.append(raideur.getFirstname());
        }

        return csv.toString();
    }

    @Override
    public boolean isMultiplePuceAllowed() {
        return false;
    }

    @Override
    public String[] getPuceIdAsArray() {
        // Always one element, even when the id is empty, so callers can read index 0.
        return new String[]{_puceId};
    }

    /**
     * A single puce is not bound to a raider in this class, always return null
     *
     * @return null
     */
    @Override
    public Raideur getRaideurFromPuce(final String puce) {
        return null;
    }

}
