/*
 * Draws each recent-file row on one reusable panel, with an icon on the left, the file name in
 * bold, the modification date on the right and the elapsed time below. The same panel is returned
 * for every cell, so each call clears and rebuilds its labels and sets colours by selection state.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.LookAndFeelTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

final class RecentFileRenderer
    extends JPanel
    implements ListCellRenderer<RecentFileDialog.RecentFileEntry> {
  // Cache the icon resources
  static final ImageIcon _greenIcon = new ImageIcon(Toolkit.getDefaultToolkit()
          .getImage(IxveTec.class.getClassLoader().getResource(
                  "fr/ixvetec/icon/file-24-green.png")
          )
  );
  static final ImageIcon _whiteIcon = new ImageIcon(Toolkit.getDefaultToolkit()
          .getImage(IxveTec.class.getClassLoader().getResource(
                  "fr/ixvetec/icon/file-24-white.png")
          )
  );

  public RecentFileRenderer() {
    // Add a border around the cell so that the list items do
    // not touch and have an empty space in between
    Border border = BorderFactory.createEmptyBorder(5, 10, 5, 10);
    setBorder(border);
    setLayout(new BorderLayout(5, 5));
    // Opaque so that the background colour set for each cell is actually painted.
    setOpaque(true);
  }

  @Override
  public Component getListCellRendererComponent(
      JList<? extends RecentFileDialog.RecentFileEntry> list,
      RecentFileDialog.RecentFileEntry entry,
      int index,
      boolean isSelected,
      boolean cellHasFocus
  ) {
    // Drops the labels added for the previous cell, since this panel is reused for every row.
    removeAll();
    JLabel dateLabel =
        new JLabel(L10n.getString("recent_file_handler.modified",
            entry.getDateAsString()
        ));
    // The date and time-ago labels share an 11 pt font derived from the panel font.
    Font font = getFont().deriveFont(11f);
    dateLabel.setFont(font);
    add(dateLabel, BorderLayout.EAST);

    JLabel iconLabel = new JLabel(isSelected ? _whiteIcon : _greenIcon);
    add(iconLabel, BorderLayout.WEST);

    JLabel filenameLabel = new JLabel(entry.getFilename());
    filenameLabel.setFont(getFont().deriveFont(Font.BOLD));
    add(filenameLabel, BorderLayout.CENTER);

    JLabel timeAgoLabel = new JLabel(entry.getTimeAgo());
    timeAgoLabel.setBorder(new EmptyBorder(0, 23, 0, 0));
    timeAgoLabel.setFont(font);
    add(timeAgoLabel, BorderLayout.SOUTH);

    // Only the selected case sets foregrounds. Unselected rows get fresh labels, so they keep the
    // default foreground without any reset.
    if (isSelected) {
      setBackground(LookAndFeelTheme.ACCENT_COLOR);
      timeAgoLabel.setForeground(Color.white);
      filenameLabel.setForeground(Color.white);
      dateLabel.setForeground(Color.white);
    } else {
      setBackground(Color.white);
    }

    return this;
  }
}
