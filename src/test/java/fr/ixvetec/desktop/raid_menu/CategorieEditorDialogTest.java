/*
 * The catégorie editor refuses a short name already in the list, ignoring case, and accepts the
 * catégorie once the name is free. The dialog is driven through its own fields and button without
 * being shown.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class CategorieEditorDialogTest {

    @Test
    void duplicateShortNameIsRefused() {
        final CategorieVector categories = new CategorieVector();
        categories.add(new Categorie("Sport Hommes", "SH"));
        final Categorie categorie = new Categorie();
        final List<CategorieVector> received = new ArrayList<>();
        final CategorieEditorDialog dialog = new CategorieEditorDialog(null, categorie, categories, received::add);
        try {
            final List<JTextField> fields = _find(dialog.getContentPane(), JTextField.class);
            final JButton validate = _find(dialog.getContentPane(), JButton.class).stream()
                    .filter(b -> b.getText().equals(L10n.getString("categorie_editor.button.validate1"))).findFirst().orElseThrow();

            fields.get(0).setText("Mixte");
            fields.get(1).setText("sh");
            validate.doClick();

            assertEquals(0, received.size());
            assertEquals(1, categories.size());
            assertNull(categorie.getShortName());

            fields.get(1).setText("MX");
            validate.doClick();

            assertEquals(List.of(categories), received);
            assertEquals(2, categories.size());
            assertSame(categorie, categories.get(1));
            assertEquals("MX", categorie.getShortName());
        } finally {
            dialog.dispose();
        }
    }

    private static <T extends Component> List<T> _find(final Container container, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container child) {
                found.addAll(_find(child, type));
            }
        }
        return found;
    }
}
