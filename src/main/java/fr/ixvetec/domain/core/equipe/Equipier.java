package fr.ixvetec.domain.core.equipe;

public final class Equipier {

    private String _lastname;
    private String _firstname;

    /**
     * Empty defaults mean the getters and toString never return null for this constructor.
     */
    public Equipier() {
        _lastname = "";
        _firstname = "";
    }

    public Equipier(final String lastName, final String firstName) {
        setLastname(lastName);
        setFirstname(firstName);
    }

    /**
     * Copy constructor, used by EquipierVector to copy a whole team.
     */
    public Equipier(final Equipier equipier) {
        _lastname = equipier._lastname;
        _firstname = equipier._firstname;
    }

    public String getLastname() {
        return _lastname;
    }

    public void setLastname(final String lastname) {
        // Names are stored trimmed, so EquipierVector.removeEquipier can compare them without
        // trimming again.
        _lastname = lastname.trim();
    }

    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(final String firstname) {
        _firstname = firstname.trim();
    }

    @Override
    public String toString() {
        return _lastname + " " + _firstname;
    }

}
