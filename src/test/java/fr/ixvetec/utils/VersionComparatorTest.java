/*
 * Tests the ordering of dotted version numbers.
 */
package fr.ixvetec.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionComparatorTest {

    @Test
    void compare_ordersEachPartAsANumber() {
        // Each part is compared as a number, so 10 beats 9, even though 1.10.0 sorts before 1.9.2
        // as text.
        assertTrue(VersionComparator.compare("1.10.0", "1.9.2") > 0);
        assertTrue(VersionComparator.compare("1.9.2", "1.10.0") < 0);
    }
}
