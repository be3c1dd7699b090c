/*
 * Single-method string predicate that JCustomTextField uses to build its text filter.
 */
package fr.ixvetec.desktop.custom_widget;

@FunctionalInterface
public interface TextFieldValidationFunction {

	boolean validate(String text);
}
