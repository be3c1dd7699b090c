/*
 * Holds an ordered list of PuceResult entries and answers lookups and filtered removals over it by
 * parcours, etape, equipe or puce id. Parcours, etape and equipe are matched by reference identity
 * (==), while puce ids are compared with equals. The distinct-value queries build new Vectors in
 * first-seen order, skipping values already collected. The filtered removals edit the list in
 * place.
 */
package fr.ixvetec.model.puce;

import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

/* ******************************************* */
/* classe PuceResultVector.java */
/* Vector de PuceResult */
/* ******************************************* */
public final class PuceResultVector {
    /**
     * Keeps insertion order and allows duplicates, since adding does not check for an existing
     * result with the same etape and equipe.
     */
    private final List<PuceResult> _puceResultVector = new ArrayList<>();

    /**
     * Returns the live list, so any change made by the caller changes this collection too.
     */
    public List<PuceResult> getPuceResultVector() {
        return _puceResultVector;
    }

    public void addPuceResult(PuceResult pPuce) {
        _puceResultVector.add(pPuce);
    }

    public int getSize() {
        return _puceResultVector.size();
    }

    public void clear() {
        _puceResultVector.clear();
    }

    public void removePuceResult(PuceResult pPuce) {
        // remove(Object) drops only the first element equal to pPuce.
        _puceResultVector.remove(pPuce);
    }

    public void removeEtape(Etape pEtape) {
        // The index advances only when nothing is removed, because a removal shifts the next
        // element into position i; e.g. with etapes [A, A, B] and pEtape A, i stays at 0 twice,
        // then moves past B.
        int i = 0;
        while (i < _puceResultVector.size()) {
            if (_puceResultVector.get(i).getEtape() == pEtape) {
                _puceResultVector.remove(i);
            } else {
                i++;
            }
        }
    }

    public Vector<Parcours> getAllParcours() {
        Vector<Parcours> parcoursVector = new Vector<>();
        for (PuceResult puceResult : _puceResultVector) {
            // contains compares with equals, whereas the filters in this class compare with ==.
            if (!parcoursVector.contains(puceResult.getParcours())) {
                parcoursVector.add(puceResult.getParcours());
            }
        }
        return parcoursVector;
    }

    public Vector<Etape> getEtapesForParcours(Parcours pParcours) {
        Vector<Etape> etapeVector = new Vector<>();
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getParcours() == pParcours) {
                if (!etapeVector.contains(puceResult.getEtape())) {
                    etapeVector.add(puceResult.getEtape());
                }
            }
        }
        return etapeVector;
    }

    public Vector<Equipe> getEquipesForEtape(Etape pEtape) {
        Vector<Equipe> equipeVector = new Vector<>();
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getEtape() == pEtape) {
                if (!equipeVector.contains(puceResult.getEquipe())) {
                    equipeVector.add(puceResult.getEquipe());
                }
            }
        }
        return equipeVector;
    }

    /**
     * Returns the first result whose etape and equipe are both identical to the arguments, or null
     * when none matches; the parcours is not compared.
     */
    public PuceResult getPuceResult(Etape pEtape, Equipe pEquipe) {
        for (PuceResult puceResult : _puceResultVector) {
            if ((puceResult.getEtape() == pEtape) && (puceResult.getEquipe() == pEquipe)) {
                return puceResult;
            }
        }
        return null;
    }

    public PuceResult getPuceResult(Parcours pParcours, Etape pEtape, String pPuceId) {
        for (PuceResult puceResult : _puceResultVector) {
            if (pParcours == puceResult.getParcours()) {
                if (pEtape == puceResult.getEtape()) {
                    // equals is called on the stored id, so a null pPuceId simply matches nothing.
                    if (puceResult.getPuce().getId().equals(pPuceId)) {
                        return puceResult;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored entry with the same etape and equipe as pPuceResult (see _isSame), or
     * null; this can be pPuceResult itself if it was already added.
     */
    public PuceResult existsPuceResultForEquipe(PuceResult pPuceResult) {
        for (PuceResult puceResult : _puceResultVector) {
            if (_isSame(puceResult, pPuceResult)) {
                return puceResult;
            }
        }
        return null;
    }

    public void removePuceResultForParcours(Parcours pParcours) {
        int i = 0;
        while (i < _puceResultVector.size()) {
            if (_puceResultVector.get(i).getParcours() == pParcours) {
                _puceResultVector.remove(i);
            } else {
                i++;
            }
        }
    }

    public void removePuceResultForEquipe(Equipe pEquipe) {
        int i = 0;
        while (i < _puceResultVector.size()) {
            if (_puceResultVector.get(i).getEquipe() == pEquipe) {
                _puceResultVector.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Returns true as soon as one result matches equipe, parcours and etape by identity, otherwise
     * false.
     */
    public boolean isArrived(Equipe pEquipe, Parcours pParcours, Etape pEtape) {
        boolean isFound = false;
        for (PuceResult puceResult : _puceResultVector) {
            if ((puceResult.getEtape() == pEtape) && puceResult.getEquipe() == pEquipe) {
                if (puceResult.getParcours() == pParcours) {
                    return true;
                }
            }
        }
        return isFound;
    }

    public boolean existsPuceResultForEquipe(Equipe pEquipe) {
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getEquipe() == pEquipe) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    boolean _isSame(PuceResult pPuceResult1, PuceResult pPuceResult2) {
        // Parcours and puce are ignored, so results from two different puces for the same equipe
        // and etape count as the same.
        return (pPuceResult1.getEtape() == pPuceResult2.getEtape() && pPuceResult1.getEquipe() == pPuceResult2.getEquipe());
    }

    public boolean existsPuceResultForId(String pPuceId) {
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getPuce().getId().equals(pPuceId)) {
                return true;
            }
        }
        return false;
    }
}
