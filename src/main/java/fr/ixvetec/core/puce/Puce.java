package fr.ixvetec.core.puce;

/**
 * Une puce
 */
public class Puce {
    /**
     * L'id de la puce
     */
    private String _id;

    /**
     * L'étape d'abandon (-1 si la puce n'est pas abandonnée).
     */
    private int _abandonmentEtape;

    /* ============ */
    /* Constructors */
    /* ============ */

    /**
     * Constructeur
     */
    public Puce() {
        // -1 marks a puce that has not been abandoned.
        _abandonmentEtape = -1;
    }

    /**
     * Constructeur
     */
    public Puce(String id, int abandonmentEtape) {
        _id               = id;
        _abandonmentEtape = abandonmentEtape;
    }

    /**
     * Constructeur
     */
    public Puce(String id) {
        this(id, -1);
    }


    /**
     * Constructeur de copie
     */
    public Puce(Puce puce) {
        this(puce.getId(), puce.getAbandonmentEtape());
    }

    /* ================== */
    /* Getters et Setters */
    /* ================== */

    /**
     * Retourne la valeur du champ _id
     */
    public String getId() {
        return _id;
    }

    /**
     * Affecte la valeur du champ _id
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Retourne l'étape d'abandon de la puce
     */
    public int getAbandonmentEtape() {
        return _abandonmentEtape;
    }

    /**
     * Affecte l'étape d'abandon de la puce
     */
    public void setAbandonmentEtape(int etape) {
        _abandonmentEtape = etape;
    }

    /* ==================== */
    /* Interrogation Status */
    /* ==================== */

    /**
     * Retourne vrai si la puce est abandonnée
     */
    public boolean isAbandoned() {
        // Any negative value counts as not abandoned, not only -1.
        return _abandonmentEtape >= 0;
    }

    /**
     * Retourne vrai si la puce est abanonnée à l'étape/index donnée
     */
    public boolean isAbandonedForEtape(int etapeIndexInParcours) {
        // Abandonment at étape 2 makes indexes 2, 3 and later report true, while 0 and 1 report
        // false.
        return (_abandonmentEtape > -1) && (etapeIndexInParcours >= _abandonmentEtape);
    }
}
