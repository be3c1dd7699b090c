/*
 * Lets the presenter replace the calculator's text and parent error dialogs.
 */
package fr.ixvetec.desktop.tools_menu;

import java.awt.Component;

interface ITimeCalculatorView {
    void setText(String text);

    Component getComponent();
}
