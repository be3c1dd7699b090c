/*
 * Reads the courses of an IOF XML 3.0 CourseData file (as exported by course-setting software)
 * and adds the controls of one course to an épreuve as balises. When the file holds several
 * courses, the caller's selector picks one by name. Start and finish points are left out, so only
 * the punched controls become balises, in course order.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.epreuve.Epreuve;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class IofXmlReader {
    /**
     * Type d'un CourseControl qui est un poste à poinçonner ; c'est aussi le type par défaut quand
     * l'attribut est absent. Les autres types (Start, Finish, CrossingPoint, EndOfMarkedRoute) sont
     * ignorés.
     */
    private static final String CONTROL_TYPE = "Control";

    private IofXmlReader() {
    }

    /**
     * Ajoute à l'épreuve les balises du circuit choisi dans le fichier IOF XML 3.0.
     *
     * @param epreuve         l'épreuve qui reçoit les balises, à la suite des siennes
     * @param filePath        le chemin du fichier CourseData
     * @param courseSelector  choisit un nom parmi ceux des circuits ; appelé seulement s'il y en a
     *                        plusieurs, null pour ne rien importer
     * @throws IOException si le fichier ne peut être lu, n'est pas du XML, ne contient aucun
     *                     circuit ou contient un code de poste non numérique
     */
    static void importEpreuve(Epreuve epreuve, String filePath, Function<String[], String> courseSelector) throws IOException {
        final List<Element> courses = _getChildElements(_readDocument(filePath).getDocumentElement(), "RaceCourseData", "Course");
        if (courses.isEmpty()) {
            throw new IOException(L10n.getString("xml_parcours_reader.no_course", filePath));
        }
        final String[] courseNames = new String[courses.size()];
        for (int i = 0; i < courseNames.length; i++) {
            courseNames[i] = _getChildText(courses.get(i), "Name");
        }
        final String courseName = courseNames.length == 1 ? courseNames[0] : courseSelector.apply(courseNames);
        for (int i = 0; i < courseNames.length; i++) {
            if (courseNames[i].equals(courseName)) {
                epreuve.addBalisesFromNumbers(_getControlCodes(courses.get(i)));
                return;
            }
        }
    }

    private static Document _readDocument(String filePath) throws IOException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace aware, so elements are matched by local name whatever prefix the file uses.
            factory.setNamespaceAware(true);
            // An IOF XML 3.0 file declares no DTD, so none is accepted and no entity is resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new File(filePath));
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The codes of the course's CourseControl elements of type Control, in file order. When a
     * CourseControl offers several Control elements, the first one is taken.
     */
    private static List<Integer> _getControlCodes(Element course) throws IOException {
        final List<Integer> codes = new ArrayList<>();
        for (Element courseControl : _getChildElements(course, "CourseControl")) {
            final String type = courseControl.getAttribute("type");
            if (type.isEmpty() || type.equals(CONTROL_TYPE)) {
                final String code = _getChildText(courseControl, "Control");
                try {
                    codes.add(Integer.parseInt(code));
                } catch (NumberFormatException e) {
                    throw new IOException(L10n.getString("xml_parcours_reader.invalid_code", code), e);
                }
            }
        }
        return codes;
    }

    /**
     * Follows the path of local names from parent, one level per name, and returns every element
     * reached: ("RaceCourseData", "Course") gives the Course elements of all RaceCourseData.
     */
    private static List<Element> _getChildElements(Element parent, String... path) {
        List<Element> elements = List.of(parent);
        for (String localName : path) {
            final List<Element> children = new ArrayList<>();
            for (Element element : elements) {
                final NodeList nodes = element.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    final Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName())) {
                        children.add((Element) node);
                    }
                }
            }
            elements = children;
        }
        return elements;
    }

    /**
     * Trimmed text of the first child element with this local name, or an empty string.
     */
    private static String _getChildText(Element parent, String localName) {
        final List<Element> children = _getChildElements(parent, localName);
        return children.isEmpty() ? "" : children.get(0).getTextContent().trim();
    }
}
