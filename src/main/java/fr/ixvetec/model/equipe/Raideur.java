package fr.ixvetec.model.equipe;

public final class Raideur {

    private String _lastname;
    private String _firstname;

    /**
     * Empty defaults mean the getters and toString never return null for this constructor.
     */
    public Raideur() {
        _lastname = "";
        _firstname = "";
    }

    public Raideur(final String lastName, final String firstName) {
        setLastname(lastName);
        setFirstname(firstName);
    }

    public String getLastname() {
        return _lastname;
    }

    public void setLastname(final String lastname) {
        // Names are stored trimmed, so RaideurVector.removeRaideur can compare them without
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
