package fr.ixvetec.domain.core.puce;

/**
 * Stockage d'une puce pendant la configuration et dans le raid
 */
public class Puce {
    /**
     * Null after the no-argument constructor until setId is called.
     */
    private String _id;
    /**
     * -1 means not abandoned. A value of 0 or more is the index, within the parcours, of the first
     * stage the puce is abandoned at.
     */
    private int _abandonmentEtape;

    public Puce() {
        _abandonmentEtape = -1;
    }

    public Puce(String id, int abandonmentEtape) {
        this._id = id;
        this._abandonmentEtape = abandonmentEtape;
    }

    public Puce(String id) {
        this(id, -1);
    }

    public Puce(Puce puce) {
        this(puce.getId(), puce.getAbandonmentEtape());
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public int getAbandonmentEtape() {
        return _abandonmentEtape;
    }

    public void setAbandonmentEtape(int etape) {
        this._abandonmentEtape = etape;
    }

    /**
     * Puce abandonnée
     *
     * @return true si puce abandonnée
     */
    public boolean isAbandoned() {
        return _abandonmentEtape >= 0;
    }

    /**
     * Est-ce que la puce est abandonnée à l'étape indiquée
     *
     * @param etapeIndexInParcours index de l'étape dans le parcours
     * @return true si abandonnée, false dans les autres cas
     */
    public boolean isAbandonedForEtape(int etapeIndexInParcours) {
        // Abandonment applies from its stage onward. With an abandonment stage of 2, indices 2 and
        // 3 give true and index 1 gives false.
        return (_abandonmentEtape > -1 && etapeIndexInParcours >= _abandonmentEtape);
    }
}
