/*
 * Renders each Equipe in a JList by reusing this one label, which shows the team's HTML summary.
 * Colors follow the selection state. A not-classified or absent team is italic and, when
 * unselected, takes the theme's status color; any other team is bold until it has arrived for the
 * parcours and etape currently selected in the parent view.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@ExcludeFromJacocoGeneratedReport
final class EquipeListCellRenderer extends JLabel implements ListCellRenderer<Equipe>
{

    // View giving the selected parcours and etape, used to tell whether an equipe has arrived
    private final transient IDesktopView _parent;

    EquipeListCellRenderer(IDesktopView parent)
    {
        // JLabel is transparent by default, so opacity is needed for the background colors set
        // below to be painted.
        setOpaque(true);
        _parent = parent;
    }

    @Override
    public Component getListCellRendererComponent(
            JList<? extends Equipe> list,
            Equipe equipe,
            int index,
            boolean isSelected,
            boolean cellHasFocus
            )
    {

        if (isSelected)
        {
            setForeground(_copyColor(list.getSelectionForeground()));
            setBackground(_copyColor(list.getSelectionBackground()));
        }
        else
        {
            setBackground(_copyColor(list.getBackground()));
            setForeground(_copyColor(list.getForeground()));
        }

        setText(EquipeHtmlFormatter.toHtml(equipe));

        // Not-classified takes precedence over absent, and arrival is checked only when neither
        // applies.
        if (equipe.isNotClassified())
        {
            setFont(getFont().deriveFont(Font.ITALIC));
            if (!isSelected)
            {
                setForeground(LookAndFeelTheme.NOT_CLASSIFIED_COLOR);
            }
        }
        else if (equipe.isAbsent())
        {
            setFont(getFont().deriveFont(Font.ITALIC));
            if (!isSelected)
            {
                setForeground(LookAndFeelTheme.ABSENCE_COLOR);
            }
        }
        else
        {
            // The selected parcours and etape are read from the parent view on every render, so
            // the styling follows the current selection.
            if (equipe.isArrived((Parcours) _parent.getParcoursComboBox().getSelectedItem(), _parent.getSelectedEtape()))
            {
                setFont(list.getFont());
            }
            else
            {
                setFont(getFont().deriveFont(Font.BOLD));
            }
        }

        setEnabled(list.isEnabled());
        return this;
    }

    private Color _copyColor(Color color)
    {
        // Builds a new Color from the red, green and blue components only, so the copy is always
        // fully opaque.
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

}
