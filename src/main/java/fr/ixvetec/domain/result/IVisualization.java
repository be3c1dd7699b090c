package fr.ixvetec.domain.result;

/**
 * Common type of the three visualization level enums; it declares no methods.
 */
public interface IVisualization {
    // Just a marker interface
}
