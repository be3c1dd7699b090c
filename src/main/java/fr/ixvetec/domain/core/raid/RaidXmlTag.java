/*
 * Collects, as package-level string constants, the tag names of the raid XML format, grouped by
 * header, parcours, equipes and raiders, categories, etapes and epreuves, balises, results and
 * penalties. The class holds no state and cannot be instantiated, so its fields are only read as
 * constants. Changing a value changes the text that every user of that constant reads or writes.
 * Renaming a constant only affects the Java code.
 */
package fr.ixvetec.domain.core.raid;

@SuppressWarnings("unused")
final class RaidXmlTag
{
    /**
     * The values are mostly French words or short abbreviations and are kept exactly as they
     * stand. The constant names are sometimes English, so search by value when matching a tag seen
     * in a file.
     */
    static final String GERAID = "geraid";
    static final String HEADER = "entete";
    static final String VERSION = "version";
    static final String FOOTER = "piedPage";
    static final String HEURE_ZERO_H = "hzh";
    static final String HEURE_ZERO_M = "hzm";

    /**
     * PARCOURSS is the wrapper and PARCOURS one entry inside it. The doubled final s is part of
     * the value.
     */
    static final String PARCOURSS = "parcourss";
    static final String PARCOURS = "parcours";
    static final String PARCOURS_NOM = "nom";
    static final String PARCOURS_VARIANTES = "variantes";
    static final String PARCOURS_VARIANTE = "variante";
    static final String PARCOURS_NOMBRE_PUCES = "nombrePuces";

    /**
     * Each group pairs a plural wrapper name with a singular entry name, as EQUIPES with EQUIPE
     * and RAIDEURS with RAIDEUR.
     */
    static final String EQUIPES = "equipes";
    static final String EQUIPE = "equipe";
    /**
     * EQUIPE_NAME, PARCOURS_NOM, RAIDEUR_LAST_NAME, ETAPE_NOM and NOM all hold the same string, so
     * they cannot be told apart by value. Editing one of them leaves the others unchanged.
     */
    static final String EQUIPE_NAME = "nom";
    static final String RAIDEURS = "raiders";
    static final String RAIDEUR = "raider";
    static final String RAIDEUR_LAST_NAME = "nom";
    static final String RAIDEUR_FIRST_NAME = "prenom";
    static final String BIB = "dossard";
    static final String PHONE = "telephone";
    static final String AFFILIATION = "affiliation";
    static final String ID_PUCE = "idPuce";
    static final String EQUIPE_PUCES = "puces";
    static final String EQUIPE_PUCE = "puce";
    static final String PUCE_ID = "id";
    static final String PUCE_ABANDONMENT_ETAPE_INDEX = "etapeAbandon";
    static final String NC = "nc";
    static final String ABS = "abs";
    static final String CATEGORIES = "categories";
    static final String CATEGORIE = "categorie";
    static final String CATEGORIE_LONG = "nomLong";
    static final String CATEGORIE_COURT = "nomCourt";

    static final String ETAPES = "etapes";
    static final String ETAPE = "etape";
    static final String ETAPE_MODEL = "etapeModel";
    static final String EPREUVES = "epreuves";
    static final String EPREUVE = "epreuve";
    static final String APRES_EPREUVE_PRECEDENTE = "aep";
    static final String AVANT_EPREUVE_SUIVANTE = "aes";
    static final String MULTI = "multi";
    static final String ETAPE_NOM = "nom";
    static final String TYPE_EPREUVE = "typeEpreuve";
    static final String FIN = "fin";
    static final String HEURE = "heure";

    /**
     * This value starts with a capital letter, unlike the rest, and must keep that exact case.
     */
    static final String TEAM_PENALTY_CUMULATION_TYPE = "TeamPenaltyCumulation";

    static final String TYPEL = "typeL";
    static final String LIMITE = "limite";

    static final String BALISES = "balises";
    static final String BALISE = "balise";
    static final String BALISE_MODEL = "baliseModel";
    static final String LIGNE = "ligne";
    static final String ASCENSEUR = "ascenseur";
    static final String DEBUT_BOITIER = "debutAuBoitier";
    static final String FIN_BOITIER = "finAuBoitier";
    static final String DEBUTB1 = "debutB1";
    static final String FINB = "finB";
    static final String NUMERO = "numero";
    static final String TYPE = "type";
    static final String POINTS = "points";
    static final String MN = "mn";
    static final String TEMPS = "temps";
    static final String POINTS_PM = "pointsPm";
    static final String TEMPS_PM = "tempsPm";
    static final String CHRONO = "chrono";

    static final String RESULTATS = "resultats";
    static final String RESULTAT = "resultat";
    /**
     * PUCE holds the same value as EQUIPE_PUCE. The two are separate constants, so changing one
     * does not change the other.
     */
    static final String PUCE = "puce";
    static final String START = "start";
    static final String FINISH = "finish";
    static final String PARTIELS = "partiels";
    static final String PARTIEL = "partiel";
    static final String CODE = "code";
    static final String TIME = "time";

    static final String PENALITES = "penalites";
    static final String PENALITE = "penalite";
    static final String HORS_CHRONO = "hc";

    static final String NOM = "nom";

    static final String PENALITES_INDIVIDUELLES = "penIndvs";
    static final String PENALITE_INDIVIDUELLE = "penIndv";

    static final String BACK_AND_FORTH = "backAndForth";

    static final String VARIANT = "variant";

    /**
     * A private constructor means no instance can be created outside this class, and every member
     * is static.
     */
    private RaidXmlTag()
    {
    }
}
