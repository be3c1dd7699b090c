package fr.ixvetec.desktop.raid_file;

/**
 * Contains the names of XML tags present in a geraid file.
 */
final class RaidXmlTag {

  /**
   * Holder of constants only; the private constructor keeps it from being instantiated. The string
   * values are what saved files contain, so changing one breaks reading files already written,
   * while renaming a constant does not.
   */
  private RaidXmlTag() {}


  /**
   * Root tag
   */
  static final String GERAID = "geraid";

  /**
   * Header tag
   */
  static final String HEADER = "entete";

  /**
   * GerAid version tag
   */
  static final String VERSION = "version";

  /**
   * Footer tag
   */
  static final String FOOTER = "piedPage";

  /**
   * HZH and HZM are spelled exactly as they appear in the file. XML tag names are case-sensitive,
   * so the values must stay lowercase.
   */
  static final String HZH = "hzh";

  /**
   * Differs from HZH by one letter; keep the two values distinct, since a shared value would make
   * both read the same element.
   */
  static final String HZM = "hzm";

  /**
   * Routes list tag
   */
  static final String PARCOURSS = "parcourss";

  /**
   * Raid route tag
   */
  static final String PARCOURS = "parcours";

  /**
   * Route name tag
   */
  static final String PARCOURS_NOM = "nom";

  /**
   * Route variants tag
   */
  static final String PARCOURS_VARIANTES = "variantes";

  /**
   * Route variant tag
   */
  static final String PARCOURS_VARIANTE = "variante";

  /**
   * Route Puce count (nombrePuces => number of Puces)
   */
  static final String PARCOURS_NOMBRE_PUCES = "nombrePuces";

  /**
   * Teams list tag
   */
  static final String EQUIPES = "equipes";

  /**
   * Team tag
   */
  static final String EQUIPE = "equipe";

  /**
   * Team name tag
   */
  static final String EQUIPE_NAME = "nom";

  /**
   * Raiders list tag
   */
  static final String RAIDEURS = "raiders";

  /**
   * Raider tag
   */
  static final String RAIDEUR = "raider";

  /**
   * Raider last name tag
   */
  static final String RAIDEUR_LAST_NAME = "nom";

  /**
   * Raider first name tag
   */
  static final String RAIDEUR_FIRST_NAME = "prenom";

  /**
   * Team bib tag
   */
  static final String BIB = "dossard";

  /**
   * Raider phone tag
   */
  static final String PHONE = "telephone";

  /**
   * Raider licensed tag
   */
  static final String LICENSED = "licencie";

  /**
   * Raider Puce ID tag
   */
  static final String ID_PUCE = "idPuce";

  /**
   * Team Puce list tag
   */
  static final String EQUIPE_PUCES = "puces";

  /**
   * Team Puce tag
   */
  static final String EQUIPE_PUCE = "puce";

  /**
   * Puce ID tag
   */
  static final String PUCE_ID = "id";

  /**
   * Step of abandonment tag
   */
  static final String PUCE_ABANDONMENT_ETAPE = "etapeAbandon";

  /**
   * Not classified
   */
  static final String NC = "nc";

  /**
   * Absent
   */
  static final String ABS = "abs";

  /**
   * Ranking categories tag
   */
  static final String CATEGORIES = "categories";

  /**
   * Ranking category tag
   */
  static final String CATEGORIE = "categorie";

  /**
   * Category long name tag
   */
  static final String NOM_LONG = "nomLong";

  /**
   * Category short name tag
   */
  static final String NOM_COURT = "nomCourt";

  /**
   * Step list tag
   */
  static final String ETAPES = "etapes";

  /**
   * Step tag
   */
  static final String ETAPE = "etape";

  /**
   * Step model tag
   */
  static final String ETAPE_MODEL = "etapeModel";

  /**
   * Step walks tag
   */
  static final String EPREUVES = "epreuves";

  /**
   * Step walk tag
   */
  static final String EPREUVE = "epreuve";

  /**
   * After preceding walk tag (aep => après épreuve précédente)
   */
  static final String APRES_EPREUVE_PRECEDENTE = "aep";

  /**
   * Before following walk tag (aes => avant épreuve suivante)
   */
  static final String AVANT_EPREUVE_SUIVANTE = "aes";

  /**
   * Multi-checkpoints walk tag
   */
  static final String MULTI = "multi";

  /**
   * Same value "nom" as PARCOURS_NOM, EQUIPE_NAME, RAIDEUR_LAST_NAME and NOM, and EQUIPE_PUCE and
   * PUCE both hold "puce". Such tags are only told apart by the enclosing element, so the string
   * alone cannot say which one matched.
   */
  static final String ET_NOM = "nom";

  /**
   * Step walk type tag
   */
  static final String TYPE_EPREUVE = "typeEpreuve";

  /**
   * Step end walk tag
   */
  static final String FIN = "fin";

  /**
   * Hour tag
   */
  static final String HEURE = "heure";

  /**
   * Step walk closing type tag (typeL => type limite)
   */
  static final String TYPEL = "typeL";

  /**
   * Step walk closing time tag
   */
  static final String LIMITE = "limite";

  /**
   * Step checkpoint list tag
   */
  static final String BALISES = "balises";

  /**
   * Step checkpoint tag
   */
  static final String BALISE = "balise";

  /**
   * Checkpoint model tag
   */
  static final String BALISE_MODEL = "baliseModel";

  /**
   * Step line tag
   */
  static final String LIGNE = "ligne";

  /**
   * Step ascent tag
   */
  static final String ASCENSEUR = "ascenseur";

  /**
   * Step beginning at box tag
   */
  static final String DEBUT_BOITIER = "debutAuBoitier";

  /**
   * Step ending at box tag
   */
  static final String FIN_BOITIER = "finAuBoitier";

  /**
   * Step walk multi-checkpoints beginning tag
   */
  static final String DEBUTB1 = "debutB1";

  /**
   * Step walk multi-checkpoints ending tag
   */
  static final String FINB = "finB";

  /**
   * ID tag
   */
  static final String NUMERO = "numero";

  /**
   * Checkpoint type tag
   */
  static final String TYPE = "type";

  /**
   * Checkpoint points tag
   */
  static final String POINTS = "points";

  /**
   * Minute tag
   */
  static final String MN = "mn";

  /**
   * Checkpoint time tag
   */
  static final String TEMPS = "temps";

  /**
   * Checkpoint points inside multi-checkpoints walk.
   */
  static final String POINTS_PM = "pointsPm";

  /**
   * Checkpoint time inside multi-checkpoints walk.
   */
  static final String TEMPS_PM = "tempsPm";

  /**
   * Chrono info tag
   */
  static final String CHRONO = "chrono";

  /**
   * Results container tag
   */
  static final String RESULTATS = "resultats";

  /**
   * Result tag
   */
  static final String RESULTAT = "resultat";

  /**
   * Result Puce tag
   */
  static final String PUCE = "puce";

  /**
   * Start time tag
   */
  static final String START = "start";

  /**
   * Finish time tag
   */
  static final String FINISH = "finish";

  /**
   * Partial times list tag
   */
  static final String PARTIELS = "partiels";

  /**
   * Partial time tag
   */
  static final String PARTIEL = "partiel";

  /**
   * Code tag
   */
  static final String CODE = "code";

  /**
   * Time tag
   */
  static final String TIME = "time";

  /**
   * Hors chrono
   */
  static final String HORS_CHRONO = "hc";

  /**
   * Penalties list tag
   */
  static final String PENALITES = "penalites";

  /**
   * Penalty tag
   */
  static final String PENALITE = "penalite";

  /**
   * Name tag
   */
  static final String NOM = "nom";

  /**
   * Individual penalties list tag
   */
  static final String PENINDVS = "penIndvs";

  /**
   * Individual penalty tag
   */
  static final String PENINDV = "penIndv";

  /**
   * The written tag is "exclusive", shorter than the constant name. Files only carry the string,
   * so the constant can be renamed freely but the value cannot change.
   */
  static final String EXCLUSIVE_WITH_NEXT = "exclusive";

  /**
   * Camel-case value "backAndForth"; a tag with different casing in a file will not match it.
   */
  static final String BACK_AND_FORTH = "backAndForth";

  /**
   * Alternative walk variant tag
   */
  static final String VARIANT = "variant";

}
