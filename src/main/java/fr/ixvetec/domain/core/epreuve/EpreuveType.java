/*
 * Lists two kinds of épreuve, each giving a lowercase French label through toString and a
 * capitalized one through toCapitalizeString.
 */
package fr.ixvetec.domain.core.epreuve;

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

    /**
     * Abstract, so any new constant must define its own body or the enum won't compile.
     */
    public abstract String toCapitalizeString();
}
