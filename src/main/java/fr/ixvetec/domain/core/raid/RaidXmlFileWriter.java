/*
 * Serializes a Raid into an XML file rooted at "geraid", writing settings, categories, parcours
 * (with their stage models and variantes), puce results and individual penalties, in that order.
 * writeIntoRaidFile first builds the whole DOM in memory through the section writers, each of
 * which appends one subtree to the root. It then hands the finished Document to _saveInFile for
 * indented UTF-8 output. The writers share nothing but the Document and parent elements passed
 * down the calls. Every leaf goes through the two add helpers, which attach an element holding a
 * single text child to a given parent.
 */
package fr.ixvetec.domain.core.raid;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.equipe.EquipierVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.penalite.PenaliteVector;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.domain.result.puce.PuceResultVector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static-only utility with no fields, so separate calls share nothing but the arguments they pass
 * along.
 */
public final class RaidXmlFileWriter {

    public static void writeIntoRaidFile(Raid raid, String raidFile) throws IOException, TransformerException, ParserConfigurationException {
        // The document is built before the file is opened, so an exception while building leaves
        // an existing raidFile untouched; only the save step creates or truncates it.
        final Document document = _buildDocumentFromRaid(raid);
        _saveInFile(raidFile, document);
    }

    /**
     * Creates an empty DOM with a single "geraid" root and fills it section by section. The call
     * order below fixes the order of the root's children: for example, a raid with no results
     * still gets an empty "resultats" element between "parcourss" and "penalites". It is
     * package-visible so tests can inspect the tree without writing a file.
     */
    @VisibleForTesting
    static Document _buildDocumentFromRaid(Raid raid) throws ParserConfigurationException {
        final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        final Document document = builder.newDocument();
        final Element racine = document.createElement("geraid");
        document.appendChild(racine);

        _writeSettings(raid, document, racine);
        _writeCategories(raid, document, racine);
        _writeParcours(raid, document, racine);
        _writeResults(raid, document, racine);
        _writePenalitesIndividuelles(raid, document, racine);
        return document;
    }

    /**
     * Writes the flat settings as direct children of the root: the program version, the raid name,
     * the print header and footer, then hour zero split into two integer elements. For a start at
     * 8:30, hzh holds "8" and hzm holds "30".
     */
    private static void _writeSettings(Raid raid, Document document, Element racine) {
        addElementInDocument(document, "version", IxveTec.getVersion(), racine);
        addElementInDocument(document, "nom", raid.getRaidName(), racine);
        addElementInDocument(document, "entete", raid.getPrintHeader(), racine);
        addElementInDocument(document, "piedPage", raid.getPrintFooter(), racine);
        // Concatenating with "" turns the number into its decimal text, since createTextNode takes
        // only a String.
        addElementInDocument(document, "hzh", "" + raid.getHourZero().getHours(), racine);
        addElementInDocument(document, "hzm", "" + raid.getHourZero().getMinutes(), racine);
    }

    /**
     * Writes one "categorie" per entry of the raid's CategorieVector, in iteration order, each
     * with its long and short name. An empty vector still yields an empty "categories" element.
     */
    private static void _writeCategories(Raid raid, Document document, Element racine) {
        final Element categorieElements = document.createElement("categories");
        final CategorieVector categorieVector = raid.getCategorieVector();

        for (Categorie categorie : categorieVector) {
            final Element categorieElement = document.createElement("categorie");
            addElementInDocument(document, "nomLong", categorie.getLongName(), categorieElement);
            addElementInDocument(document, "nomCourt", categorie.getShortName(), categorieElement);
            categorieElements.appendChild(categorieElement);
        }
        racine.appendChild(categorieElements);
    }

    /**
     * Writes each parcours with its name, the number of puces per team, its stage models and then
     * its variantes. The loop goes by index because _writeEtapesModel looks the parcours up again
     * in the raid by that same index, so i must stay a valid position in raid.getParcoursVector().
     */
    private static void _writeParcours(@NotNull Raid raid, @NotNull Document document, @NotNull Element racine) {
        final Element parcoursElements = document.createElement("parcourss");
        final ParcoursVector parcoursVector = raid.getParcoursVector();

        for (int i = 0; i < parcoursVector.size(); i++) {
            final Parcours parcours = parcoursVector.get(i);
            final Element pourcoursElement = document.createElement("parcours");
            addElementInDocument(document, "nom", parcours.getName(), pourcoursElement);
            addElementInDocument(document, "nombrePuces", "" + parcours.getNumberOfPucesPerEquipe(), pourcoursElement);
            // The parcours element is passed as the parent, so the stage models land inside it,
            // ahead of "variantes".
            _writeEtapesModel(raid, document, pourcoursElement, i);

            // _writeVariantes returns a detached container; it only becomes part of the tree
            // through the appendChild call that follows.
            final Element variantes = _writeVariantes(document, parcours);
            pourcoursElement.appendChild(variantes);
            parcoursElements.appendChild(pourcoursElement);
        }
        racine.appendChild(parcoursElements);
    }

    /**
     * Builds and returns the "variantes" container for one parcours, and the caller attaches it.
     * Each variante gets its name, then its teams under "equipes", then its stages under "etapes",
     * so team data always precedes stage data within a variante.
     */
    private static @NotNull Element _writeVariantes(@NotNull Document document, Parcours parcours) {
        final Element variantesElements = document.createElement("variantes");
        final VarianteVector variantes = parcours.getVarianteVector();

        for (Variante variante : variantes) {
            final Element varianteElement = document.createElement("variante");
            addElementInDocument(document, "nom", variante.getName(), varianteElement);

            final Element eqs = document.createElement("equipes");
            _writeEquipes(document, variante, eqs);
            varianteElement.appendChild(eqs);

            final Element ets = document.createElement("etapes");
            _writeEtapes(document, variante, ets);
            varianteElement.appendChild(ets);
            variantesElements.appendChild(varianteElement);
        }
        return variantesElements;
    }

    /**
     * Fills the given "etapes" element with one "etape" per stage of the variante's
     * EtapeEpreuveMap. Stages are visited by index from 0 up to getSize(), reading
     * getEtapeVector().get(i), so the map's size and its vector must agree. Each stage carries its
     * name, finish flag, start type and hour, limit type and value, and penalty settings, followed
     * by its own epreuves.
     */
    private static void _writeEtapes(@NotNull Document document, @NotNull Variante variante, @NotNull Element ets) {
        final EtapeEpreuveMap etapes = variante.getEtapeEpreuveMap();

        for (int i = 0; i < etapes.getSize(); i++) {
            final Element e = document.createElement("etape");

            // The name element is built by hand here instead of through addElementInDocument; the
            // result is the same "nom" element with one text child.
            final Element etapeName = document.createElement("nom");
            final Etape etape = etapes.getEtapeVector().get(i);
            etapeName.appendChild(document.createTextNode(etape.getName()));
            e.appendChild(etapeName);

            addElementInDocument(document, "fin", etape.getFinishedAsString(), e);

            addElementInDocument(document, "type", etape.getStartType().name(), e);
            // "heure" is always present, but it holds text only for a GROUPE start, where the text
            // is the start time in milliseconds (for example "36000000"). Other start types leave
            // it empty.
            final Element etapeHour = document.createElement("heure");
            if (etape.getStartType() == StartType.GROUPE) {
                etapeHour.appendChild(document.createTextNode("" + etape.getStartTimeInMs()));
            }
            e.appendChild(etapeHour);

            addElementInDocument(document, "typeL", etape.getLimitType().name(), e);
            // "limite" holds the time limit for AVECLIMITEHORAIRE, the duration for
            // AVECLIMITETEMPS and "0" for SANSLIMITE. Any other limit type leaves it empty. The
            // numbers are the raw millisecond values.
            final Element etapeLimit = document.createElement("limite");
            if (etape.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
                etapeLimit.appendChild(document.createTextNode("" + etape.getTimeLimitInMs()));
            } else if (etape.getLimitType() == LimitType.AVECLIMITETEMPS) {
                etapeLimit.appendChild(document.createTextNode("" + etape.getDurationLimitInMs()));
            } else if (etape.getLimitType() == LimitType.SANSLIMITE) {
                etapeLimit.appendChild(document.createTextNode("" + "0"));
            }
            e.appendChild(etapeLimit);

            // Stage penalty settings: points, a time in minutes and an interval in minutes, each
            // written as decimal text.
            addElementInDocument(document, "points", "" + etape.getPenaltyPoints(), e);
            addElementInDocument(document, "mn", "" + etape.getPenaltyTimeInMn(), e);
            addElementInDocument(document, "temps", "" + etape.getPenaltyIntervalInMn(), e);

            final Element eps = document.createElement("epreuves");
            // The epreuves are looked up in the variante for this stage, not in the parcours
            // model.
            final EpreuveVector epreuves = variante.getEpreuvesOfEtape(etape);
            _writeEpreuves(document, epreuves, eps);
            e.appendChild(eps);
            ets.appendChild(e);
        }
    }

    /**
     * Writes a variante's epreuves, with the same elements as the parcours model version further
     * down: an epreuve of the variante alone keeps its "backAndForth" and "baliseModel" only here.
     */
    private static void _writeEpreuves(@NotNull Document document, @NotNull EpreuveVector epreuves, @NotNull Element eps) {
        for (Epreuve epreuve : epreuves) {
            final Element ep = document.createElement("epreuve");

            // Enum values such as the epreuve type are written by constant name.
            addElementInDocument(document, "typeEpreuve", epreuve.getType().name(), ep);
            addElementInDocument(document, "nom", epreuve.getName(), ep);
            addElementInDocument(document, "multi", "" + epreuve.getTimeMultiplier(), ep);
            addElementInDocument(document, "typeL", epreuve.getLimitType().name(), ep);

            // Follows the same choice as the stage limit: for AVECLIMITETEMPS with a duration of
            // 5400000 ms, the text is "5400000", and a limit type outside the three checked leaves
            // the element empty.
            final Element epreuveLimit = document.createElement("limite");
            if (epreuve.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
                epreuveLimit.appendChild(document.createTextNode("" + epreuve.getTimeLimitInMs()));
            } else if (epreuve.getLimitType() == LimitType.AVECLIMITETEMPS) {
                epreuveLimit.appendChild(document.createTextNode("" + epreuve.getDurationLimitInMs()));
            } else if (epreuve.getLimitType() == LimitType.SANSLIMITE) {
                epreuveLimit.appendChild(document.createTextNode("" + "0"));
            }
            ep.appendChild(epreuveLimit);

            addElementInDocument(document, "ligne", epreuve.getIsCourseInRowAsString(), ep);
            addElementInDocument(document, "ascenseur", epreuve.getIsAscenseurAsString(), ep);
            // These two flags go through _encodeBoolean and so read "1" or "0", while the
            // neighbouring flags use each getter's own string form.
            addElementInDocument(document, "debutAuBoitier", _encodeBoolean(epreuve.isStartTimeEtapeStartTime()), ep);
            addElementInDocument(document, "finAuBoitier", _encodeBoolean(epreuve.isFinishTimeEtapeFinishTime()), ep);
            addElementInDocument(document, "debutB1", epreuve.getDebutEpreuve(), ep);
            addElementInDocument(document, "finB", epreuve.getFinEpreuve(), ep);
            addElementInDocument(document, "chrono", epreuve.getIsTimeAsString(), ep);
            addElementInDocument(document, "hc", epreuve.getDoneAfterFinishAsString(), ep);

            addElementInDocument(document, "points", "" + epreuve.getPenaltyPoints(), ep);
            addElementInDocument(document, "mn", "" + epreuve.getPenaltyTimeInMn(), ep);
            addElementInDocument(document, "temps", "" + epreuve.getPenaltyIntervalInMn(), ep);
            addElementInDocument(document, "aep", epreuve.getIsAfterPreviousEpreuveAsString(), ep);
            addElementInDocument(document, "aes", epreuve.getIsBeforeNextEpreuveAsString(), ep);
            // The tag name comes from RaidXmlTag rather than a literal, and the value is the enum
            // constant name.
            addElementInDocument(document, RaidXmlTag.TEAM_PENALTY_CUMULATION_TYPE, epreuve.getTeamPenaltyCumulationType().name(), ep);
            addElementInDocument(document, "backAndForth", epreuve.getIsBackAndForthAsString(), ep);
            addElementInDocument(document, "variant", epreuve.getVariantAsString(), ep);
            // "baliseModel" appears only when the epreuve has a local model. A null model produces
            // no element at all, not an empty one.
            final Balise baliseModel = epreuve.getLocalBaliseModel();
            if (baliseModel != null) {
                final Element baliseModelElement = document.createElement("baliseModel");
                addElementInDocument(document, "points", "" + baliseModel.getPunchingPoints(), baliseModelElement);
                addElementInDocument(document, "temps", "" + baliseModel.getPunchingTimeInS(), baliseModelElement);
                addElementInDocument(document, "pointsPm", "" + baliseModel.getMispunchingPoints(), baliseModelElement);
                addElementInDocument(document, "tempsPm", "" + baliseModel.getMispunchingTimeInS(), baliseModelElement);
                ep.appendChild(baliseModelElement);
            }

            // One "balise" per control point, in BaliseVector order, carrying the code, the
            // punching points, the punching time in seconds, the mispunch points and the mispunch
            // time in seconds. An epreuve without balises still gets an empty "balises".
            final Element bs = document.createElement("balises");
            final BaliseVector balises = epreuve.getBaliseVector();
            for (Balise value : balises) {
                final Element balise = document.createElement("balise");
                addElementInDocument(document, "numero", "" + value.getCode(), balise);
                addElementInDocument(document, "points", "" + value.getPunchingPoints(), balise);
                addElementInDocument(document, "temps", "" + value.getPunchingTimeInS(), balise);
                addElementInDocument(document, "pointsPm", "" + value.getMispunchingPoints(), balise);
                addElementInDocument(document, "tempsPm", "" + value.getMispunchingTimeInS(), balise);
                bs.appendChild(balise);
            }
            ep.appendChild(bs);
            eps.appendChild(ep);
        }
    }

    /**
     * Fills "equipes" with each team of the variante, writing in order: name, dossard, optional
     * phone, licence flag, puces, the nc and abs flags, category short name and raiders.
     */
    private static void _writeEquipes(Document document, Variante variante, Element eqs) {
        final EquipeVector equipes = variante.getEquipeVector();

        for (Equipe equipe : equipes) {
            final Element equipeElement = document.createElement("equipe");
            addElementInDocument(document, "nom", equipe.getName(), equipeElement);
            addElementInDocument(document, "dossard", equipe.getDossard(), equipeElement);

            // An empty phone string produces no "telephone" element.
            addOptionalElementInDocument(document, "telephone", equipe.getPhone(), equipeElement);
            // "affiliation" appears only for licensed teams, so a missing element is the only
            // encoding of "not licensed".
            if (equipe.isLicensed()) {
                addElementInDocument(document, RaidXmlTag.AFFILIATION, _encodeBoolean(true), equipeElement);
            }

            final Element puces = document.createElement("puces");
            // Each puce writes its id; "etapeAbandon" follows only for an abandoned puce and holds
            // the abandonment etape as text.
            for (Puce p : equipe.getPuceVector()) {
                final Element puceElement = document.createElement("puce");
                addElementInDocument(document, "id", p.getId(), puceElement);
                if (p.isAbandoned()) {
                    addOptionalElementInDocument(document, "etapeAbandon", "" + p.getAbandonmentEtape(), puceElement);
                }
                puces.appendChild(puceElement);
            }
            equipeElement.appendChild(puces);

            // Unlike "affiliation", these two flags are always written, as "1" or "0".
            addElementInDocument(document, "nc", _encodeBoolean(equipe.isNotClassified()), equipeElement);
            addElementInDocument(document, "abs", _encodeBoolean(equipe.isAbsent()), equipeElement);
            // Teams refer to their category by short name, matching the "nomCourt" element under
            // categories. A team with no category gets an empty element.
            addElementInDocument(document, "categorie", equipe.getCategorie() != null ? equipe.getCategorie().getShortName() : "", equipeElement);

            final EquipierVector equipierVector = equipe.getEquipierVector();
            final Element rs = document.createElement("raiders");
            // Raiders keep the vector's order. The last name is always written, while an empty
            // first name drops "prenom".
            for (Equipier rd : equipierVector) {
                final Element r = document.createElement("raider");
                addElementInDocument(document, "nom", rd.getLastname(), r);
                addOptionalElementInDocument(document, "prenom", rd.getFirstname(), r);
                rs.appendChild(r);
            }
            equipeElement.appendChild(rs);
            eqs.appendChild(equipeElement);
        }
    }

    /**
     * Writes the parcours-level stage models as "etapeModel" elements inside an "etapes" child of
     * the given element, which at the only call site is the parcours element, not the document
     * root. The parcours is fetched by index from the raid, so the index must be valid there. Each
     * stage gets the same fields as in _writeEtapes, except that its epreuves come from the
     * parcours.
     */
    private static void _writeEtapesModel(Raid raid, Document document, Element racine, int index) {
        final Element etapeElements = document.createElement("etapes");
        final Parcours parcours = raid.getParcoursVector().get(index);
        final EtapeEpreuveMap etapes = parcours.getEtapeEpreuveMap();

        for (int etapeElement = 0; etapeElement < etapes.getSize(); etapeElement++) {
            final Element e = document.createElement("etapeModel");
            final Etape etape = etapes.getEtapeVector().get(etapeElement);

            addElementInDocument(document, "nom", etape.getName(), e);
            addElementInDocument(document, "fin", etape.getFinishedAsString(), e);

            addElementInDocument(document, "type", etape.getStartType().name(), e);
            // The same rule as for variante stages applies: only a GROUPE start puts the
            // millisecond start time in "heure".
            final Element etapeHour = document.createElement("heure");
            if (etape.getStartType() == StartType.GROUPE) {
                etapeHour.appendChild(document.createTextNode("" + etape.getStartTimeInMs()));
            }
            e.appendChild(etapeHour);

            addElementInDocument(document, "typeL", etape.getLimitType().name(), e);
            final Element etapeLimit = document.createElement("limite");
            // Limit text is the clock limit, the duration or "0", depending on the limit type, as
            // raw milliseconds.
            if (etape.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
                etapeLimit.appendChild(document.createTextNode("" + etape.getTimeLimitInMs()));
            } else if (etape.getLimitType() == LimitType.AVECLIMITETEMPS) {
                etapeLimit.appendChild(document.createTextNode("" + etape.getDurationLimitInMs()));
            } else if (etape.getLimitType() == LimitType.SANSLIMITE) {
                etapeLimit.appendChild(document.createTextNode("" + "0"));
            }
            e.appendChild(etapeLimit);

            addElementInDocument(document, "points", "" + etape.getPenaltyPoints(), e);
            addElementInDocument(document, "mn", "" + etape.getPenaltyTimeInMn(), e);
            addElementInDocument(document, "temps", "" + etape.getPenaltyIntervalInMn(), e);

            // Unlike the variante overload, which fills a container it is given, this overload
            // creates and returns its own "epreuves" element.
            final Element eps = _writeEpreuves(document, parcours, etape);
            e.appendChild(eps);
            etapeElements.appendChild(e);
        }
        racine.appendChild(etapeElements);
    }

    /**
     * Epreuves of a parcours stage model. These carry "backAndForth" and, when present, a
     * "baliseModel", as the variante version does.
     */
    private static @NotNull Element _writeEpreuves(@NotNull Document document, @NotNull Parcours parcours, @NotNull Etape etape) {
        final Element eps = document.createElement("epreuves");
        // The epreuves for this stage as held by the parcours, written in the vector's order.
        final EpreuveVector epreuves = parcours.getEpreuvesOfEtape(etape);

        for (Epreuve epreuve : epreuves) {
            final Element ep = document.createElement("epreuve");
            addElementInDocument(document, "typeEpreuve", epreuve.getType().name(), ep);
            addElementInDocument(document, "nom", epreuve.getName(), ep);
            addElementInDocument(document, "multi", "" + epreuve.getTimeMultiplier(), ep);
            addElementInDocument(document, "typeL", epreuve.getLimitType().name(), ep);
            final Element epreuveLimit = document.createElement("limite");
            // For AVECLIMITEHORAIRE the text is getTimeLimitInMs(); an unchecked limit type leaves
            // "limite" empty.
            if (epreuve.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
                epreuveLimit.appendChild(document.createTextNode("" + epreuve.getTimeLimitInMs()));
            } else if (epreuve.getLimitType() == LimitType.AVECLIMITETEMPS) {
                epreuveLimit.appendChild(document.createTextNode("" + epreuve.getDurationLimitInMs()));
            } else if (epreuve.getLimitType() == LimitType.SANSLIMITE) {
                epreuveLimit.appendChild(document.createTextNode("" + "0"));
            }
            ep.appendChild(epreuveLimit);

            addElementInDocument(document, "ligne", epreuve.getIsCourseInRowAsString(), ep);
            addElementInDocument(document, "ascenseur", epreuve.getIsAscenseurAsString(), ep);
            // Encoded as "1" or "0" through _encodeBoolean, as in the variante overload.
            addElementInDocument(document, "debutAuBoitier", _encodeBoolean(epreuve.isStartTimeEtapeStartTime()), ep);
            addElementInDocument(document, "finAuBoitier", _encodeBoolean(epreuve.isFinishTimeEtapeFinishTime()), ep);
            addElementInDocument(document, "debutB1", epreuve.getDebutEpreuve(), ep);
            addElementInDocument(document, "finB", epreuve.getFinEpreuve(), ep);
            addElementInDocument(document, "chrono", epreuve.getIsTimeAsString(), ep);
            addElementInDocument(document, "hc", epreuve.getDoneAfterFinishAsString(), ep);

            addElementInDocument(document, "points", "" + epreuve.getPenaltyPoints(), ep);
            addElementInDocument(document, "mn", "" + epreuve.getPenaltyTimeInMn(), ep);
            addElementInDocument(document, "temps", "" + epreuve.getPenaltyIntervalInMn(), ep);
            addElementInDocument(document, "aep", epreuve.getIsAfterPreviousEpreuveAsString(), ep);
            addElementInDocument(document, "aes", epreuve.getIsBeforeNextEpreuveAsString(), ep);
            addElementInDocument(document, RaidXmlTag.TEAM_PENALTY_CUMULATION_TYPE, epreuve.getTeamPenaltyCumulationType().name(), ep);
            addElementInDocument(document, "backAndForth", epreuve.getIsBackAndForthAsString(), ep);
            addElementInDocument(document, "variant", epreuve.getVariantAsString(), ep);
            // Written only for a non-null local model, with the same four values as a balise but
            // no code.
            final Balise baliseModel = epreuve.getLocalBaliseModel();
            if (baliseModel != null) {
                final Element baliseModelElement = document.createElement("baliseModel");
                addElementInDocument(document, "points", "" + baliseModel.getPunchingPoints(), baliseModelElement);
                addElementInDocument(document, "temps", "" + baliseModel.getPunchingTimeInS(), baliseModelElement);
                addElementInDocument(document, "pointsPm", "" + baliseModel.getMispunchingPoints(), baliseModelElement);
                addElementInDocument(document, "tempsPm", "" + baliseModel.getMispunchingTimeInS(), baliseModelElement);
                ep.appendChild(baliseModelElement);
            }

            final Element bs = document.createElement("balises");
            final BaliseVector balises = epreuve.getBaliseVector();
            // Each balise is written with its code and its four punching and mispunching values;
            // times are in seconds.
            for (Balise value : balises) {
                final Element balise = document.createElement("balise");
                addElementInDocument(document, "numero", "" + value.getCode(), balise);
                addElementInDocument(document, "points", "" + value.getPunchingPoints(), balise);
                addElementInDocument(document, "temps", "" + value.getPunchingTimeInS(), balise);
                addElementInDocument(document, "pointsPm", "" + value.getMispunchingPoints(), balise);
                addElementInDocument(document, "tempsPm", "" + value.getMispunchingTimeInS(), balise);
                bs.appendChild(balise);
            }
            ep.appendChild(bs);
            eps.appendChild(ep);
        }
        return eps;
    }

    /**
     * Writes one "resultat" per PuceResult of the raid. Each result names its parcours and etape,
     * and identifies its puce by id under the tag "equipe". It then nests a "puce" element holding
     * start, finish and the punch list. A raid without results still writes an empty "resultats".
     */
    private static void _writeResults(@NotNull Raid raid, @NotNull Document document, @NotNull Element racine) {
        final Element resultCategory = document.createElement("resultats");
        final PuceResultVector puceResultVector = raid.getPuceResultVector();

        for (PuceResult puceResult : puceResultVector) {
            final Element resultElement = document.createElement("resultat");
            addElementInDocument(document, "parcours", puceResult.getParcours().getName(), resultElement);
            addElementInDocument(document, "etape", puceResult.getEtape().getName(), resultElement);
            // The tag is "equipe", but the value is the electronic puce's id.
            addElementInDocument(document, "equipe", puceResult.getPuceElectronique().getId(), resultElement);
            final Element puceElement = document.createElement("puce");
            // Start and finish are always written, in milliseconds; a puce never read keeps the
            // PuceElectronique default.
            addElementInDocument(document, "start", "" + puceResult.getPuceElectronique().getStartTimeInMs(), puceElement);
            addElementInDocument(document, "finish", "" + puceResult.getPuceElectronique().getFinishTimeInMs(), puceElement);

            final Element partielsCategory = document.createElement("partiels");
            // Partiels are written in list order, each as a code and a time in milliseconds. For
            // example, a punch on control 31 at 3600000 ms becomes a partiel with code "31" and
            // time "3600000".
            final List<Partiel> punches = puceResult.getPuceElectronique().getPartiels();
            for (Partiel punch : punches) {
                final Element partielElement = document.createElement("partiel");
                addElementInDocument(document, "code", "" + punch.getCode(), partielElement);
                addElementInDocument(document, "time", "" + punch.getTimeInMs(), partielElement);
                partielsCategory.appendChild(partielElement);
            }
            puceElement.appendChild(partielsCategory);

            resultElement.appendChild(puceElement);
            resultCategory.appendChild(resultElement);
        }
        racine.appendChild(resultCategory);
    }

    /**
     * Writes each penalty with its name and the names of its parcours and etape. Then it writes
     * one "penIndv" per individual penalty, holding the puce ids string, the points and a time in
     * seconds. An empty PenaliteVector still yields an empty "penalites".
     */
    private static void _writePenalitesIndividuelles(@NotNull Raid raid, @NotNull Document document, @NotNull Element racine) {
        final Element pns = document.createElement("penalites");
        final PenaliteVector penaliteVector = raid.getPenaliteVector();

        for (Penalite penalite : penaliteVector) {
            final Element pn = document.createElement("penalite");
            addElementInDocument(document, "nom", penalite.getName(), pn);
            addElementInDocument(document, "parcours", penalite.getParcours().getName(), pn);
            addElementInDocument(document, "etape", penalite.getEtape().getName(), pn);

            final Element pis = document.createElement("penIndvs");
            final List<PenaliteIndividuelle> penaliteIndividuelleVector = penalite.getPenaliteIndividuelleVector();
            for (PenaliteIndividuelle penaliteIndividuelle : penaliteIndividuelleVector) {
                final Element penaliteElement = document.createElement("penIndv");
                // getPuceIds() is written as a single text value, not as one element per id.
                addElementInDocument(document, "puce", penaliteIndividuelle.getPuceIds(), penaliteElement);
                addElementInDocument(document, "points", "" + penaliteIndividuelle.getPoints(), penaliteElement);
                addElementInDocument(document, "temps", "" + penaliteIndividuelle.getTimeInS(), penaliteElement);
                pis.appendChild(penaliteElement);
            }
            pn.appendChild(pis);
            pns.appendChild(pn);
        }
        racine.appendChild(pns);
    }

    /**
     * Serializes the DOM to raidFile as indented UTF-8. FileOutputStream creates or truncates the
     * file as soon as it opens, so if transform then throws, the file holds only what was written
     * so far. Try-with-resources closes the writer in either case.
     */
    private static void _saveInFile(String raidFile, Document document) throws IOException, TransformerException {
        final DOMSource source = new DOMSource(document);

        // The writer fixes the byte encoding to UTF-8, and the ENCODING property below sets the
        // XML declaration to match, so the declared and actual encodings agree.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(raidFile), StandardCharsets.UTF_8)) {
            final StreamResult result = new StreamResult(writer);

            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // The factory is restricted before newTransformer is called, because these settings
            // shape the transformers it creates afterwards.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

            final Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // This key in the Apache xslt namespace sets four spaces per nesting level; INDENT
            // alone turns on line breaks but does not choose the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            transformer.transform(source, result);
        }
    }

    /**
     * Encodes true as "1" and false as "0". This is the form used for affiliation, nc, abs,
     * debutAuBoitier and finAuBoitier.
     */
    private static String _encodeBoolean(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Appends an element named label whose only child is value as text, and it does so even when
     * value is empty. Despite its name, the last parameter is the parent for any element, not only
     * categories.
     */
    private static void addElementInDocument(Document document, String label, String value, Element categorieElement) {
        final Element element = document.createElement(label);
        element.appendChild(document.createTextNode(value));
        categorieElement.appendChild(element);
    }

    /**
     * Works like addElementInDocument, but appends nothing when value is the empty string. It is
     * used for telephone, prenom and etapeAbandon.
     */
    private static void addOptionalElementInDocument(Document document, String label, String value, Element categorieElement) {
        if (!value.isEmpty()) {
            final Element element = document.createElement(label);
            element.appendChild(document.createTextNode(value));
            categorieElement.appendChild(element);
        }
    }
}
