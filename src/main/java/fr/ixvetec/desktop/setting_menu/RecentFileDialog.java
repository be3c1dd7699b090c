/*
 * Shows a modal list of recently opened files and reports the user's choice as an integer: the
 * index of the chosen entry, -1 for cancel or when nothing was chosen, or -2 to pick another file.
 * The buttons and the double-click handler each write into one shared holder and then dispose the
 * dialog. showInputDialog reads that holder once setVisible returns. A context menu and a delete
 * shortcut remove an entry, by the same index, from both the stored recent list and the on-screen
 * model. RecentFileEntry turns raw millisecond timestamps into display strings once, when it is
 * built.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

@ExcludeFromJacocoGeneratedReport
public final class RecentFileDialog {
  /**
   * Open a dialog so that the user can select a file from recently opened
   * files.
   *
   * @param parent Parent frame to display the dialog.
   * @param title Title of the dialog.
   * @param recentFileEntry Files to display.
   * @param openLabel Button labels.
   * @param cancelLabel Button labels.
   * @param otherLabel Button labels.
   * @return Return index of selected item in recentFileEntry, -1 on cancel,
   *     -2 to choose another file.
   */
  public static int showInputDialog(Frame parent,
                                    String title,
                                    List<RecentFileEntry> recentFileEntry,
                                    String openLabel,
                                    String cancelLabel,
                                    String otherLabel
  ) {
    GDialog dialog = new GDialog(parent, title, true);
    // Lambdas can only capture effectively final locals, so the result lives in a holder. It
    // starts at -1 so that any exit which sets nothing reads as cancel.
    AtomicReference<Integer> returnValue = new AtomicReference<>(-1);

    JList<RecentFileEntry> recentFileList = new JList<>();
    var openButton = _createOpenButton(openLabel,
        (e) -> {
      // Guard keeps the -1 default when no row is selected, so Open then behaves like Cancel.
      if (recentFileList.getSelectedIndex() >= 0) {
        returnValue.set(recentFileList.getSelectedIndex());
      }
      dialog.dispose();
    });
    var cancelButton = _createCancelButton(cancelLabel, dialog, (e) -> {
      // -1 = cancel
      returnValue.set(-1);
      dialog.dispose();
    });
    var cellSelectionModel = recentFileList.getSelectionModel();
    cellSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Open is enabled only while a row is selected. This listener runs on every selection change,
    // including those caused by deleting an entry.
    cellSelectionModel.addListSelectionListener((ListSelectionEvent e) ->
        openButton.setEnabled(recentFileList.getMinSelectionIndex() != -1));

    var fileListPanel = new JPanel(new BorderLayout());
    fileListPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    var listModel = new DefaultListModel<RecentFileEntry>();
    // Rows keep the order of recentFileEntry, so a row index is both the value returned to the
    // caller and the index given to the delete handler.
    listModel.addAll(recentFileEntry);
    recentFileList.setModel(listModel);
    recentFileList.setCellRenderer(new RecentFileRenderer());
    JScrollPane pane = new JScrollPane(recentFileList);
    fileListPanel.add(pane, BorderLayout.CENTER);

    // Create context menu to remove a file from the list
    var deleteAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedIndex = recentFileList.getSelectedIndex();
        // The row at this index is removed from both the stored list and the model. Later rows
        // shift down by one in both, so indices stay aligned only while both lists have the same
        // order.
        if (selectedIndex >= 0) {
          RecentProjectsFileHandler
              .removeFromRecentFileFromIndex(selectedIndex);
          listModel.remove(selectedIndex);
        }
      }
    };
    SwingUtils.addDeleteShortcut(recentFileList, deleteAction);

    JMenuItem deleteMenuItem =
        new JMenuItem(L10n.getString("recent_file_handler.delete_message"));
    deleteMenuItem.addActionListener(deleteAction);
    JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(deleteMenuItem);
    recentFileList.addMouseListener(new MouseAdapter() {
      // Open the file on double left click, show the context menu on right click
      @Override
      public void mouseClicked(MouseEvent event) {
        if (SwingUtilities.isLeftMouseButton(event)) {
          // Open the selected file on double left click
          if (event.getClickCount() > 1) {
            // With no selection this stores -1, which the caller sees as cancel.
            returnValue.set(recentFileList.getSelectedIndex());
            dialog.dispose();
          }
        }
        if (SwingUtilities.isRightMouseButton(event)) {
          if (event.getClickCount() == 1) {
            // The row under the pointer is selected first so that the popup's delete action acts
            // on it. locationToIndex gives the nearest row, or -1 when the list is empty.
            recentFileList.setSelectedIndex(
                recentFileList.locationToIndex(event.getPoint())
            );
            popupMenu.show(recentFileList, event.getX(), event.getY());
          }
        }
      }
    });

    var otherFileButton = _createOtherButton(otherLabel, (e) -> {
      // -2 = other
      returnValue.set(-2);
      dialog.dispose();
    });

    JPanel buttonContainer = new JPanel(new FlowLayout());
    buttonContainer.add(openButton);
    buttonContainer.add(cancelButton);
    buttonContainer.add(otherFileButton);

    Container container = dialog.getContentPane();
    container.setLayout(new BorderLayout());
    container.add(fileListPanel, BorderLayout.CENTER);
    container.add(buttonContainer, BorderLayout.SOUTH);

    dialog.setContentPane(container);
    dialog.pack();
    dialog.setResizable(false);
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);

    // Read after setVisible returns, which relies on the dialog blocking there until one of the
    // handlers disposes it.
    return returnValue.get();
  }

  private static JButton _createCancelButton(
      String cancelLabel,
      GDialog dialog,
      ActionListener l
    ) {
    JButton cancelButton = new JButton(cancelLabel);
    // Besides getting the action listener, the button is registered on the dialog as its cancel
    // button.
    dialog.setCancelButton(cancelButton);
    cancelButton.addActionListener(l);
    return cancelButton;
  }

  private static JButton _createOtherButton(
      String cancelLabel,
      ActionListener l
  ) {
    JButton otherButton = new JButton(cancelLabel);
    otherButton.addActionListener(l);
    return otherButton;
  }

  private static JButton _createOpenButton(
      String openLabel,
      ActionListener l
  ) {
    JButton openButton = new JButton(openLabel);
    // Starts disabled because nothing is selected yet; the selection listener enables it later.
    openButton.setEnabled(false);
    openButton.addActionListener(l);
    return openButton;
  }

  /**
   * Save recent file data from the RecentProjectsFileHandler, such as the
   * filename, modification, and access date.
   */
  public static final class RecentFileEntry {
    /**
     * Display strings are computed once in the constructor, so the elapsed-time text is not
     * refreshed while the dialog stays open.
     */
    private final String _filename;
    private final String _date;
    private final String _timeAgo;


    /**
     * Both timestamps are unboxed, so a null value throws NullPointerException. The modification
     * time feeds the calendar date and the access time feeds the time-ago text.
     */
    public RecentFileEntry(
        String filename,
        Long accessDateInMs,
        Long modificationDateInMs
    ) {
      _filename = filename;
      _date = _convertToDate(modificationDateInMs);
      _timeAgo = _convertToElapsedTime(accessDateInMs);
    }

    public String getFilename() {
      return _filename;
    }

    public String getDateAsString() {
      return _date;
    }

    public String getTimeAgo() {
      return _timeAgo;
    }

    private String _convertToDate(Long timestampInMs) {
      // Uses the application's configured time zone, then prints the day, abbreviated month and
      // four-digit year in the default locale.
      ZonedDateTime userDateTime =
          Instant
              .ofEpochMilli(timestampInMs)
              .atZone(IxveTec.getLocaleTimeZone().toZoneId()
          );
      DateTimeFormatter formatter =
          DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault());
      return userDateTime.format(formatter);
    }

    private String _convertToElapsedTime(long timestampInMs) {
      LocalDateTime localDate =
          LocalDateTime.ofInstant(
              Instant.ofEpochMilli(timestampInMs),
              ZoneId.systemDefault()
          );
      LocalDateTime now = LocalDateTime.now();
      // Both ends use the system zone, and any sub-second remainder is truncated. For example, an
      // access 90.7 s ago gives diff 90, which is passed on as 90000 ms.
      long diff = ChronoUnit.SECONDS.between(localDate, now);
      return DateTimeUtils.toTimeAgo(diff * 1000);
    }
  }
}
