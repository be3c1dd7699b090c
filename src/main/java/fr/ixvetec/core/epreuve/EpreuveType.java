/*
 * Lists the two kinds of Epreuve. Each kind gives its French label in lower case through toString
 * and capitalised through toCapitalizeString.
 */
package fr.ixvetec.core.epreuve;

/**
 * Enumeration of the possible types of Epreuve.
 */
public enum EpreuveType {
    ACTIVITE {
        @Override
        public String toString() {
            return "épreuve";
        }

        @Override
        public String toCapitalizeString() {
            return "Épreuve";
        }
    },
    GEL {
        @Override
        public String toString() {
            return "gel";
        }

        @Override
        public String toCapitalizeString() {
            return "Gel";
        }
    };

    abstract public String toCapitalizeString();
}
