/*
 * Reads a raid file back into a Raid: the inverse of RaidXmlFileWriter, through the tag names of
 * RaidXmlTag. Parcours, etapes and epreuves are rebuilt first, then the equipes of each variante,
 * the puce results and the penalties, which all refer to what is already read by name or by puce
 * id. Results whose puce no equipe holds are left out and reported together at the end.
 */
package fr.ixvetec.domain.core.raid;

import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveFactory;
import fr.ixvetec.domain.core.epreuve.EpreuveType;
import fr.ixvetec.domain.core.epreuve.TeamPenaltyCumulationType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lit un fichier de raid (élément racine "geraid") écrit par RaidXmlFileWriter.
 */
public final class RaidXmlFileReader {

    /**
     * Fills the raid, expected empty (DesktopPresenter calls resetData first), from the file. The
     * epreuves get the balise model of the settings as their global model. A file that is not XML
     * gives a SAXException. When some results name a puce that no equipe holds, everything else
     * is read and an UnassignedPuceException lists those puces, one per line.
     */
    public static void readRaidFile(Raid raid, String filePath, GlobalSettings settings)
            throws IOException, SAXException, ParserConfigurationException, UnassignedPuceException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // As for the writer's transformer: no external DTD or schema is fetched while parsing.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        final Document document = factory.newDocumentBuilder().parse(new File(filePath));
        _readRaidFromDocument(raid, document, settings);
    }

    @VisibleForTesting
    static void _readRaidFromDocument(Raid raid, Document document, GlobalSettings settings) throws UnassignedPuceException {
        final Element racine = document.getDocumentElement();

        // Categories come before the parcours, whose equipes refer to them by short name, and the
        // parcours before the results and penalties, which refer to parcours and etapes by name.
        _readSettings(raid, racine);
        _readCategories(raid, racine);
        _readParcours(raid, racine, settings);
        final List<String> unassignedPuces = _readResults(raid, racine);
        _readPenalites(raid, racine);

        if (!unassignedPuces.isEmpty()) {
            throw new UnassignedPuceException(String.join("\n", unassignedPuces));
        }
    }

    private static void _readSettings(Raid raid, Element racine) {
        raid.setRaidName(_getText(racine, RaidXmlTag.NOM));
        raid.setPrintHeader(_getText(racine, RaidXmlTag.HEADER));
        raid.setPrintFooter(_getText(racine, RaidXmlTag.FOOTER));
        raid.getHourZero().setHours(Integer.parseInt(_getText(racine, RaidXmlTag.HEURE_ZERO_H)));
        raid.getHourZero().setMinutes(Integer.parseInt(_getText(racine, RaidXmlTag.HEURE_ZERO_M)));
    }

    private static void _readCategories(Raid raid, Element racine) {
        for (Element categorieElement : _getChildren(_getChild(racine, RaidXmlTag.CATEGORIES), RaidXmlTag.CATEGORIE)) {
            raid.addCategorie(new Categorie(_getText(categorieElement, RaidXmlTag.CATEGORIE_LONG),
                                            _getText(categorieElement, RaidXmlTag.CATEGORIE_COURT)));
        }
    }

    /**
     * Each parcours gets its etape models and their epreuves, then its variantes with their own
     * etapes, epreuves and equipes. cloneEpreuves then puts the parcours' etapes in the variantes
     * and makes them share the parcours' epreuves, so that only the epreuves of a variante alone
     * stay the variante's own.
     */
    private static void _readParcours(Raid raid, Element racine, GlobalSettings settings) {
        for (Element parcoursElement : _getChildren(_getChild(racine, RaidXmlTag.PARCOURSS), RaidXmlTag.PARCOURS)) {
            final Parcours parcours = new Parcours(_getText(parcoursElement, RaidXmlTag.PARCOURS_NOM));
            parcours.setNumberOfPucesPerEquipe(Integer.parseInt(_getText(parcoursElement, RaidXmlTag.PARCOURS_NOMBRE_PUCES)));

            for (Element etapeElement : _getChildren(_getChild(parcoursElement, RaidXmlTag.ETAPES), RaidXmlTag.ETAPE_MODEL)) {
                final Etape etape = _readEtape(etapeElement);
                parcours.addEtape(etape);
                for (Element epreuveElement : _getChildren(_getChild(etapeElement, RaidXmlTag.EPREUVES), RaidXmlTag.EPREUVE)) {
                    parcours.getEpreuvesOfEtape(etape).addEpreuve(_readEpreuve(epreuveElement, settings));
                }
            }

            for (Element varianteElement : _getChildren(_getChild(parcoursElement, RaidXmlTag.PARCOURS_VARIANTES), RaidXmlTag.PARCOURS_VARIANTE)) {
                final Variante variante = new Variante(_getText(varianteElement, RaidXmlTag.NOM));
                for (Element etapeElement : _getChildren(_getChild(varianteElement, RaidXmlTag.ETAPES), RaidXmlTag.ETAPE)) {
                    final Etape etape = _readEtape(etapeElement);
                    variante.addEtape(etape);
                    for (Element epreuveElement : _getChildren(_getChild(etapeElement, RaidXmlTag.EPREUVES), RaidXmlTag.EPREUVE)) {
                        variante.addEpreuveToEtape(etape, _readEpreuve(epreuveElement, settings));
                    }
                }
                parcours.addVariante(variante);

                for (Element equipeElement : _getChildren(_getChild(varianteElement, RaidXmlTag.EQUIPES), RaidXmlTag.EQUIPE)) {
                    raid.addEquipe(variante, _readEquipe(raid, equipeElement));
                }
            }
            parcours.cloneEpreuves();
            raid.addParcours(parcours);
        }
    }

    /**
     * Same rules as the writer: "heure" is read only for a GROUPE start and "limite" only for the
     * two limit types that use it, the other values keeping the Etape defaults.
     */
    private static @NotNull Etape _readEtape(@NotNull Element etapeElement) {
        final Etape etape = new Etape();
        etape.setName(_getText(etapeElement, RaidXmlTag.ETAPE_NOM));
        etape.setFinished(_isTrue(etapeElement, RaidXmlTag.FIN));

        etape.setStartType(StartType.valueOf(_getText(etapeElement, RaidXmlTag.TYPE)));
        if (etape.getStartType() == StartType.GROUPE) {
            etape.setStartTimeInMs(Long.parseLong(_getText(etapeElement, RaidXmlTag.HEURE)));
        }

        etape.setLimitType(LimitType.valueOf(_getText(etapeElement, RaidXmlTag.TYPEL)));
        if (etape.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
            etape.setTimeLimitInMs(Long.parseLong(_getText(etapeElement, RaidXmlTag.LIMITE)));
        } else if (etape.getLimitType() == LimitType.AVECLIMITETEMPS) {
            etape.setDurationLimitInMs(Long.parseLong(_getText(etapeElement, RaidXmlTag.LIMITE)));
        }

        etape.setPenaltyPoints(Integer.parseInt(_getText(etapeElement, RaidXmlTag.POINTS)));
        etape.setPenaltyTimeInMn(Integer.parseInt(_getText(etapeElement, RaidXmlTag.MN)));
        etape.setPenaltyIntervalInMn(Integer.parseInt(_getText(etapeElement, RaidXmlTag.TEMPS)));
        return etape;
    }

    /**
     * The type picks the factory, so a GEL epreuve comes back as a GelEpreuve whose fixed settings
     * ignore what is read for them. "TeamPenaltyCumulation" and "baliseModel" may be missing, the
     * first in files written before it existed; the epreuve then keeps NONE and the global model.
     */
    private static @NotNull Epreuve _readEpreuve(@NotNull Element epreuveElement, GlobalSettings settings) {
        final EpreuveType type = EpreuveType.valueOf(_getText(epreuveElement, RaidXmlTag.TYPE_EPREUVE));
        final Epreuve epreuve = EpreuveFactory.getFactoryFromType(type).createEpreuve(settings);
        epreuve.setName(_getText(epreuveElement, RaidXmlTag.NOM));
        epreuve.setTimeMultiplier(Integer.parseInt(_getText(epreuveElement, RaidXmlTag.MULTI)));

        final LimitType limitType = LimitType.valueOf(_getText(epreuveElement, RaidXmlTag.TYPEL));
        epreuve.setLimitType(limitType);
        if (limitType == LimitType.AVECLIMITEHORAIRE) {
            epreuve.setTimeLimitInMs(Long.parseLong(_getText(epreuveElement, RaidXmlTag.LIMITE)));
        } else if (limitType == LimitType.AVECLIMITETEMPS) {
            epreuve.setDurationLimitInMs(Long.parseLong(_getText(epreuveElement, RaidXmlTag.LIMITE)));
        }

        epreuve.setEnLigne(_isTrue(epreuveElement, RaidXmlTag.LIGNE));
        epreuve.setAscenseur(_isTrue(epreuveElement, RaidXmlTag.ASCENSEUR));
        epreuve.setStartTimeEtapeStartTime(_isTrue(epreuveElement, RaidXmlTag.DEBUT_BOITIER));
        epreuve.setFinishTimeEtapeFinishTime(_isTrue(epreuveElement, RaidXmlTag.FIN_BOITIER));
        epreuve.setStartTheLastBaliseOfPreviousEpreuve(_isTrue(epreuveElement, RaidXmlTag.DEBUTB1));
        epreuve.setFinishTheFirstBaliseOfNextEpreuve(_isTrue(epreuveElement, RaidXmlTag.FINB));
        epreuve.setTimed(_isTrue(epreuveElement, RaidXmlTag.CHRONO));
        epreuve.setToBeDoneAfterFinish(_isTrue(epreuveElement, RaidXmlTag.HORS_CHRONO));

        epreuve.setPenaltyPoints(Integer.parseInt(_getText(epreuveElement, RaidXmlTag.POINTS)));
        epreuve.setPenaltyTimeInMn(Integer.parseInt(_getText(epreuveElement, RaidXmlTag.MN)));
        epreuve.setPenaltyIntervalInMn(Integer.parseInt(_getText(epreuveElement, RaidXmlTag.TEMPS)));
        epreuve.setToBeDoneAfterPreviousEpreuve(_isTrue(epreuveElement, RaidXmlTag.APRES_EPREUVE_PRECEDENTE));
        epreuve.setToBeDoneBeforeNextEpreuve(_isTrue(epreuveElement, RaidXmlTag.AVANT_EPREUVE_SUIVANTE));
        final Element cumulationElement = _getChild(epreuveElement, RaidXmlTag.TEAM_PENALTY_CUMULATION_TYPE);
        if (cumulationElement != null) {
            epreuve.setTeamPenaltyCumulationType(TeamPenaltyCumulationType.valueOf(cumulationElement.getTextContent()));
        }
        epreuve.setBackAndForth(_isTrue(epreuveElement, RaidXmlTag.BACK_AND_FORTH));
        epreuve.setVariante(_isTrue(epreuveElement, RaidXmlTag.VARIANT));

        final Element baliseModelElement = _getChild(epreuveElement, RaidXmlTag.BALISE_MODEL);
        if (baliseModelElement != null) {
            final Balise baliseModel = new Balise();
            _readBaliseScores(baliseModelElement, baliseModel);
            epreuve.setLocalBaliseModel(baliseModel);
        }

        for (Element baliseElement : _getChildren(_getChild(epreuveElement, RaidXmlTag.BALISES), RaidXmlTag.BALISE)) {
            final Balise balise = new Balise(Integer.parseInt(_getText(baliseElement, RaidXmlTag.NUMERO)));
            _readBaliseScores(baliseElement, balise);
            epreuve.addBalise(balise);
        }
        return epreuve;
    }

    private static void _readBaliseScores(Element baliseElement, Balise balise) {
        balise.setPunchingPoints(Integer.parseInt(_getText(baliseElement, RaidXmlTag.POINTS)));
        balise.setPunchingTimeInS(Integer.parseInt(_getText(baliseElement, RaidXmlTag.TEMPS)));
        balise.setMispunchingPoints(Integer.parseInt(_getText(baliseElement, RaidXmlTag.POINTS_PM)));
        balise.setMispunchingTimeInS(Integer.parseInt(_getText(baliseElement, RaidXmlTag.TEMPS_PM)));
    }

    /**
     * The phone, the affiliation, a puce's abandonment etape and a raider's first name are written
     * only when set, so a missing element gives back the default.
     */
    private static @NotNull Equipe _readEquipe(Raid raid, Element equipeElement) {
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setName(_getText(equipeElement, RaidXmlTag.EQUIPE_NAME));
        equipe.setDossard(_getText(equipeElement, RaidXmlTag.BIB));
        equipe.setPhone(_getText(equipeElement, RaidXmlTag.PHONE));
        equipe.setLicensed(_isTrue(equipeElement, RaidXmlTag.AFFILIATION));

        for (Element puceElement : _getChildren(_getChild(equipeElement, RaidXmlTag.EQUIPE_PUCES), RaidXmlTag.EQUIPE_PUCE)) {
            final Puce puce = new Puce(_getText(puceElement, RaidXmlTag.PUCE_ID));
            final String abandonmentEtape = _getText(puceElement, RaidXmlTag.PUCE_ABANDONMENT_ETAPE_INDEX);
            if (!abandonmentEtape.isEmpty()) {
                puce.setAbandonmentEtape(Integer.parseInt(abandonmentEtape));
            }
            equipe.getPuceVector().add(puce);
        }

        equipe.setNotClassified(_isTrue(equipeElement, RaidXmlTag.NC));
        equipe.setAbsent(_isTrue(equipeElement, RaidXmlTag.ABS));
        // An empty or unknown short name leaves the equipe without a category.
        equipe.setCategorie(raid.getCategorieVector().getCategorieFromShortName(_getText(equipeElement, RaidXmlTag.CATEGORIE)));

        for (Element raiderElement : _getChildren(_getChild(equipeElement, RaidXmlTag.RAIDEURS), RaidXmlTag.RAIDEUR)) {
            equipe.getEquipierVector().addEquipier(new Equipier(_getText(raiderElement, RaidXmlTag.RAIDEUR_LAST_NAME),
                                                                _getText(raiderElement, RaidXmlTag.RAIDEUR_FIRST_NAME)));
        }
        return equipe;
    }

    /**
     * The "equipe" element of a result holds the puce id; the equipe is the one holding that puce
     * in any parcours. Punches are kept in the order of the file.
     *
     * @return One line per result left out because no equipe holds its puce: the puce id, then
     * the parcours and etape names
     */
    private static @NotNull List<String> _readResults(Raid raid, Element racine) {
        final List<String> unassignedPuces = new ArrayList<>();

        for (Element resultElement : _getChildren(_getChild(racine, RaidXmlTag.RESULTATS), RaidXmlTag.RESULTAT)) {
            final String parcoursName = _getText(resultElement, RaidXmlTag.PARCOURS);
            final String etapeName = _getText(resultElement, RaidXmlTag.ETAPE);
            final String puceId = _getText(resultElement, RaidXmlTag.EQUIPE);
            final Equipe equipe = raid.getEquipeFromPuceId(puceId);
            if (equipe == null) {
                unassignedPuces.add(puceId + " (" + parcoursName + " / " + etapeName + ")");
                continue;
            }

            final Parcours parcours = raid.getParcoursFromName(parcoursName);
            final PuceResult puceResult = new PuceResult();
            puceResult.setParcours(parcours);
            puceResult.setEtape(parcours.getEtape(etapeName));
            puceResult.setEquipe(equipe);

            final PuceElectronique puceElectronique = puceResult.getPuceElectronique();
            final Element puceElement = _getChild(resultElement, RaidXmlTag.PUCE);
            puceElectronique.setId(puceId);
            puceElectronique.setStartTimeInMs(Long.parseLong(_getText(puceElement, RaidXmlTag.START)));
            puceElectronique.setFinishTimeInMs(Long.parseLong(_getText(puceElement, RaidXmlTag.FINISH)));
            for (Element partielElement : _getChildren(_getChild(puceElement, RaidXmlTag.PARTIELS), RaidXmlTag.PARTIEL)) {
                puceElectronique.getPartiels().add(new Partiel(Integer.parseInt(_getText(partielElement, RaidXmlTag.CODE)),
                                                               Long.parseLong(_getText(partielElement, RaidXmlTag.TIME))));
            }
            raid.addPuceResult(puceResult);
        }
        return unassignedPuces;
    }

    private static void _readPenalites(Raid raid, Element racine) {
        for (Element penaliteElement : _getChildren(_getChild(racine, RaidXmlTag.PENALITES), RaidXmlTag.PENALITE)) {
            final Penalite penalite = new Penalite();
            penalite.setName(_getText(penaliteElement, RaidXmlTag.NOM));
            final Parcours parcours = raid.getParcoursFromName(_getText(penaliteElement, RaidXmlTag.PARCOURS));
            penalite.setParcours(parcours);
            penalite.setEtape(parcours.getEtape(_getText(penaliteElement, RaidXmlTag.ETAPE)));

            for (Element individuelleElement : _getChildren(_getChild(penaliteElement, RaidXmlTag.PENALITES_INDIVIDUELLES), RaidXmlTag.PENALITE_INDIVIDUELLE)) {
                final PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
                penaliteIndividuelle.setPuceIds(_getText(individuelleElement, RaidXmlTag.PUCE));
                penaliteIndividuelle.setPoints(Integer.parseInt(_getText(individuelleElement, RaidXmlTag.POINTS)));
                penaliteIndividuelle.setTimeInS(Integer.parseInt(_getText(individuelleElement, RaidXmlTag.TEMPS)));
                penalite.getPenaliteIndividuelleVector().add(penaliteIndividuelle);
            }
            raid.getPenaliteVector().add(penalite);
        }
    }

    /**
     * Only direct children are searched: the same tag ("nom", "points", "puce"...) is used at
     * several depths.
     */
    private static @Nullable Element _getChild(Element parent, String tag) {
        final List<Element> elements = _getChildren(parent, tag);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * The direct children with this tag, in file order; none when the container is missing.
     */
    private static @NotNull List<Element> _getChildren(@Nullable Element container, String tag) {
        final List<Element> elements = new ArrayList<>();
        if (container != null) {
            final NodeList nodes = container.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element element && element.getTagName().equals(tag)) {
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    /**
     * The text of the direct child, or "" when the child is missing, as for the elements the
     * writer leaves out when empty.
     */
    private static @NotNull String _getText(Element parent, String tag) {
        final Element element = _getChild(parent, tag);
        return element == null ? "" : element.getTextContent();
    }

    /**
     * Booleans are stored as "1" for true and "0" for false; a missing element is false.
     */
    private static boolean _isTrue(Element parent, String tag) {
        return "1".equals(_getText(parent, tag));
    }
}
