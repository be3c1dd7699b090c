/*
 * The catégorie editor refuses a short name already in the list, ignoring case, and accepts the
 * catégorie once the name is free. The dialog is driven through its own fields and button without
 * being shown.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Checks how CategorieEditorDialog validates the short name, driving it directly: a null owner, a
 * fresh Categorie, a list that already holds "SH", and a callback that collects each vector it is
 * given. Text field 0 takes the long name and field 1 the short name.
 */
class CategorieEditorDialogTest {

    @Test
    void duplicateShortNameIsRefused() {
        final CategorieVector categories = new CategorieVector();
        categories.add(new Categorie("Sport Hommes", "SH"));
        final Categorie categorie = new Categorie();
        final List<CategorieVector> received = new ArrayList<>();
        // Each accepted edit appends the vector passed to the callback, so its size counts
        // acceptances.
        final CategorieEditorDialog dialog = new CategorieEditorDialog(null, categorie, categories, received::add);
        try {
            final List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
            final AbstractButton validate = button(dialog.getContentPane(), "categorie_editor.button.validate1");

            fields.get(0).setText("Mixte");
            // "sh" matches "SH" when case is ignored: nothing is received, the list keeps one
            // entry and the categorie's short name stays unset.
            fields.get(1).setText("sh");
            validate.doClick();

            assertEquals(0, received.size());
            assertEquals(1, categories.size());
            assertNull(categorie.getShortName());

            fields.get(1).setText("MX");
            validate.doClick();

            // Once the name is "MX", the callback receives the same vector once, with the edited
            // categorie appended at index 1.
            assertEquals(List.of(categories), received);
            assertEquals(2, categories.size());
            assertSame(categorie, categories.get(1));
            assertEquals("MX", categorie.getShortName());
        } finally {
            // Disposed in finally because the dialog exists even though it is never shown.
            dialog.dispose();
        }
    }
}
