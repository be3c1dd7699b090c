/*
 * Lets the user pick a printer in a dialog centred on the root frame and, unless the user cancels,
 * prints the given job on that printer with the attributes chosen in the dialog.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;

import java.awt.GraphicsConfiguration;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFrame;

public class PrinterDialog
{
    public static void print(PrinterJob job) throws PrinterException
    {
        final JFrame parentFrame = SwingGui.getRootFrame();

        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();

        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

        int dialogWidth = 450;
        int dialogHeight = 350;

        // A frame at x 100 and 1000 pixels wide puts the 450-wide dialog at 100 + (1000 - 450) / 2
        // = 375. Negative results are clamped to 0 below.
        int x = parentFrame.getX() + (parentFrame.getWidth() - dialogWidth) / 2;
        int y = parentFrame.getY() + (parentFrame.getHeight() - dialogHeight) / 2;

        x = Math.max(0, x);
        y = Math.max(0, y);

        GraphicsConfiguration gc = parentFrame.getGraphicsConfiguration();

        if (services.length == 0)
        {
            throw new PrinterException(L10n.getString("print.no_printer"));
        }

        PrintService selectedService = ServiceUI.printDialog
            (
                gc, x, y, services, defaultService, null, attributes
            );

        // printDialog returns null on cancel and writes the user's choices into attributes, which
        // is why the same set is passed to print.
        if (selectedService != null)
        {
            job.setPrintService(selectedService);
            job.print(attributes);
        }
    }
}
