package fr.ixvetec.domain.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal holder for the raw individual penalty data of one team.
 */
final class InternalPenalitesIndividuelles {

  /**
   * Fields are package-visible and mutable; the strings start empty, not null.
   */
  final List<String> points = new ArrayList<>();
  final List<String> time = new ArrayList<>();

  String dossard = "";
  String puce = "";
  String name = "";

}
