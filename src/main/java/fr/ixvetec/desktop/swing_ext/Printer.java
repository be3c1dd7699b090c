package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;

import java.awt.GraphicsConfiguration;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Gère l'impression du document courant.
 */
public class Printer
{
    /**
     * Ouvre une boîte de dialogue avec le centrage automatique.
     * @param parentFrame la fenêtre parent liée à l'impression.
     * @param job l'imprimage lié à l'impression.
     */
    public void showCenteredPrintDialog(JFrame parentFrame, PrinterJob job) 
    {
        // Null flavor and attributes list every available print service.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        if (services.length == 0)
        {
            JOptionPane.showMessageDialog(parentFrame, L10n.getString("print.no_printer"), L10n.getString("print"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        var defaultService = PrintServiceLookup.lookupDefaultPrintService();

        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

        // Assumed size of the print dialog, used only to compute its position.
        int dialogWidth = 450, dialogHeight = 350;

        // Centrer la boîte de dialogue.
        int x = parentFrame.getX() + (parentFrame.getWidth() - dialogWidth) / 2;
        // E.g. a frame at x=100 with width 1000 gives x = 100 + (1000-450)/2 = 375.
        int y = parentFrame.getY() + (parentFrame.getHeight() - dialogHeight) / 2;

        // Assurer que la boîte de dialogue s'affiche bien.
        x = Math.max(0, x);
        // A frame smaller than the dialog, or placed near the left or top edge, would otherwise
        // give negative coordinates.
        y = Math.max(0, y);

        GraphicsConfiguration gc = parentFrame.getGraphicsConfiguration();
        PrintService selectedService = ServiceUI.printDialog(gc, x, y, services, defaultService, null, attributes);

        // null means the user cancelled; the job keeps its current service.
        if (selectedService != null) 
        {
            // If the job refuses the service, the trace is printed and the job stays unchanged.
            try { job.setPrintService(selectedService); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
}
