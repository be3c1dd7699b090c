/*
 * Checks the import of one course of an IOF XML 3.0 CourseData file into an épreuve.
 */
package fr.ixvetec.desktop.raid_panel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.epreuve.Epreuve;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a course file written to a temp folder and checks both the course names offered to the
 * chooser and the codes of the course it picks.
 */
class IofXmlReaderTest {

    /**
     * Controls are declared as 31, 45, 52, but Long visits them as 52, 31, 45, so the import has
     * to follow the course order instead of the declaration order.
     */
    private static final String COURSE_DATA = """
            <?xml version="1.0" encoding="UTF-8"?>
            <CourseData xmlns="http://www.orienteering.org/datastandard/3.0" iofVersion="3.0">
              <Event><Name>Raid test</Name></Event>
              <RaceCourseData>
                <Control type="Start"><Id>S1</Id></Control>
                <Control><Id>31</Id></Control>
                <Control><Id>45</Id></Control>
                <Control><Id>52</Id></Control>
                <Control type="Finish"><Id>F1</Id></Control>
                <Course>
                  <Name>Court</Name>
                  <CourseControl type="Start"><Control>S1</Control></CourseControl>
                  <CourseControl type="Control"><Control>31</Control></CourseControl>
                  <CourseControl type="Finish"><Control>F1</Control></CourseControl>
                </Course>
                <Course>
                  <Name>Long</Name>
                  <CourseControl type="Start"><Control>S1</Control></CourseControl>
                  <CourseControl type="Control"><Control>52</Control></CourseControl>
                  <CourseControl type="Control"><Control>31</Control></CourseControl>
                  <CourseControl type="Control"><Control>45</Control></CourseControl>
                  <CourseControl type="Finish"><Control>F1</Control></CourseControl>
                </Course>
              </RaceCourseData>
            </CourseData>
            """;

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @Test
    void importsTheControlsOfTheSelectedCourseInOrder(@TempDir Path folder) throws IOException {
        final Path file = folder.resolve("courses.xml");
        Files.writeString(file, COURSE_DATA, StandardCharsets.UTF_8);
        // A new épreuve with no codes, so every code found afterwards comes from the import.
        final Epreuve epreuve = new ActivityEpreuve(new Balise());
        final List<String> offeredNames = new ArrayList<>();

        // The chooser records the names it is offered and picks Long.
        IofXmlReader.importEpreuve(epreuve, file.toString(), courseNames -> {
            offeredNames.addAll(List.of(courseNames));
            return "Long";
        });

        // Both courses are offered in the order the file lists them.
        assertArrayEquals(new String[]{"Court", "Long"}, offeredNames.toArray());
        // Only CourseControl entries of type Control become codes; the start S1 and the finish F1
        // are left out.
        assertArrayEquals(new int[]{52, 31, 45}, epreuve.getCodes());
    }
}
