/*
 * The kind of result shown in the classification table, chosen with the étape, parcours and
 * épreuve radio buttons; printing and exports pick the matching table model from it.
 */
package fr.ixvetec.desktop.result_panel;

enum VisualizationType {
    ETAPE,
    PARCOURS,
    EPREUVE
}
