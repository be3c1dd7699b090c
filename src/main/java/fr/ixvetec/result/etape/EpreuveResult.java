package fr.ixvetec.result.etape;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.model.puce.Puce;
import fr.ixvetec.model.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Epreuve result: all results previously computed are regrouped here. - Points
 * gained in bonus and malus - Times gained in bonus and malus - Points lost due
 * to penalty in case of time limitation or overtime penalty - Total points gained - Total time gained -
 * Gel time (if any)
 */
final class EpreuveResult
{
   /**
    * All fields are set by the constructor. Afterwards only _usedInResult changes, and only
    * through setExcluded().
    */
   private final Epreuve _epreuve;
   private final List<BaliseResult> _baliseResultVector = new ArrayList<BaliseResult>();
   private final int[] _baliseCodes;
   private long        _totalFinalDurationInMs = 0;
   private int         _totalPoints = 0;
   private long        _totalTempsInMs = 0;
   private int         _baliseBonusPoints = 0;
   private int         _baliseMalusPoints = 0;
   private int         _timeOverrunPenaltyPoints = 0;
   private long        _bonusTimeInS = 0;
   private long        _malusTimeInS = 0;
   private long        _timeOverrunPenaltyTimeInS = 0;
   private long        _gelDurationInMs = 0;

   private long        _totalTimeMultiplierInMs = 0;
   private Date        _finishTime = null;
   private boolean[]   _punchChecks;
   private String[]    _punchTimes;

   /**
    * Only setExcluded() changes it, and only to false.
    */
   private boolean     _usedInResult = true;

   /*************************************************************************************************/
   /* Constructors */
   /*************************************************************************************************/
   /** Compute the epreuve results provided an epreuve definition 'epreuve' */
   /** and the punch sequence 'puceResult'. */
   EpreuveResult(final Epreuve epreuve, final PuceResult puceResult)
   {
      // Order matters. The punch checks are built first, then the before-next and after-previous
      // checks clear some of them, so balise results and gel time see the cleared state. Bonus and
      // malus need the balise results. The limit penalty is computed before gel time is subtracted
      // from the duration.
      _epreuve = epreuve;
      // Read once. Every index into _punchChecks, _punchTimes and the balise results refers to a
      // position in this array.
      _baliseCodes = epreuve.getCodes();

      /* Check the validity of the punched sequence regarding the epreuve sequences of balises */
      _checkBalisesPunches(epreuve, puceResult);

      /*
       * If epreuve is to be done BEFORE next epreuve, then check that the sequence wasn't done
       * after balises of the next epreuve
       */
      if (epreuve.isToBeDoneBeforeNextEpreuve())
      {
         /* Find out if there is no punch of the sequence, after the punch of next epreuve */
         _setPmToAllBalisesPunchedBeforePreviousEpreuve(epreuve, puceResult);
      }

      /*
       * If epreuve is to be done AFTER previous epreuve, then check that the sequence wasn't done
       * before balises of the previous epreuve
       */
      if (epreuve.isToBeDoneAfterPreviousEpreuve())
      {
         /* Find out if there is no punch of the sequence, before the punch of previous epreuve */
         _setPmToAllBalisesPunchedAfterNextEpreuve(epreuve, puceResult);
      }

      /* Calculate the result of each balise of the epreuve */
      _calculateBaliseResults(epreuve);

      // For an untimed epreuve _finishTime stays null and the duration stays 0, so the hour limit
      // is skipped and the duration limit sees 0.
      if (epreuve.isTimed())
      {
         /* Find out start time of the epreuve */
         final Date startTime = _calculateStartTime(epreuve, puceResult);

         /*
          * Find out finish time of the epreuve: it depends on the way it's validated... the most
          * common is the validation of the last balise of the epreuve, but it also depends of
          * flags set in the epreuve
          */
         _finishTime = _calculateFinishTime(epreuve, puceResult);

         // startTime can be null when the epreuve has no codes, is the first of the stage and the
         // start type is neither GROUPE nor BOITIER; the duration then stays 0.
         if (startTime != null && _finishTime != null)
         {
            /* Find out epreuve total duration */
            _totalFinalDurationInMs = _epreuve.computeDurationInMs(startTime, _finishTime);
         }
      }

      /* Calculate bonus and malus (points, time) */
      _calculateBonusAndMalus();

      /* Compute time overrun penalty */
      _calculateTimeOverrunPenalite(epreuve);

      /* Calculate total gained points */
      _totalPoints = _baliseBonusPoints + _baliseMalusPoints - _timeOverrunPenaltyPoints;

      /* Gel time if any */
      _totalFinalDurationInMs -= _gelDurationInMs;
      /* Calculate total gained time and mutiply if epreuve is a multiplier */
      _totalTempsInMs =
        (_totalFinalDurationInMs * _epreuve.getTimeMultiplier()) +
         (_bonusTimeInS + _malusTimeInS + _timeOverrunPenaltyTimeInS) * 1000;

      /* Calculate time brought by the multiplicator */
      _totalTimeMultiplierInMs = _totalFinalDurationInMs * (_epreuve.getTimeMultiplier() - 1);

   }

   /*********************************************************************************************/
   /* Getters */
   /*********************************************************************************************/
   int getTotalPoints()
   {
      // Malus points are never positive, so adding them subtracts: bonus 50, malus -20, penalty 10
      // give 20.
      return _totalPoints;
   }

   /*********************************************************************************************/
   long getTimeOverrunPenaltyTimeInS()
   {
      return _timeOverrunPenaltyTimeInS;
   }

   /*********************************************************************************************/
   int getBaliseBonusPoints()
   {
      return _baliseBonusPoints;
   }

   /*********************************************************************************************/
   int getBaliseMalusPoints()
   {
      return _baliseMalusPoints;
   }

   /*********************************************************************************************/
   int getTimeOverrunPenaltyPoints()
   {
      return _timeOverrunPenaltyPoints;
   }

   /*********************************************************************************************/
   long getTotalTempsInMs()
   {
      // Final duration times the multiplier, plus bonus, malus and penalty seconds in ms: 600000
      // ms x 2 + (-60 + 30 + 120) x 1000 = 1290000 ms.
      return _totalTempsInMs;
   }

   /*********************************************************************************************/
   long getTotalFinalDurationInMs()
   {
      return _totalFinalDurationInMs;
   }

   /*********************************************************************************************/
   long getGelDurationInMs()
   {
      return _gelDurationInMs;
   }

   /*********************************************************************************************/
   long getMalusTimeInS()
   {
      return _malusTimeInS;
   }

   /*********************************************************************************************/
   long getBonusTimeInS()
   {
      return _bonusTimeInS;
   }

   /*********************************************************************************************/
   /** Get a vector containing the result of each balise. */
   List<BaliseResult> getBaliseResultVector()
   {
      // Live list with one entry per code, in code order.
      return _baliseResultVector;
   }

   /*********************************************************************************************/
   boolean isExcluded()
   {
      return !_usedInResult;
   }

   /*********************************************************************************************/
   void setExcluded()
   {
      _usedInResult = false;
   }

   /*********************************************************************************************/
   /** Get the Epreuve */
   Epreuve getEpreuve()
   {
      return _epreuve;
   }

   /*********************************************************************************************/
   /** Get the list of balises used to compute the results */
   int[] getBaliseCodes()
   {
      return _baliseCodes;
   }

   /*********************************************************************************************/
   /**
    * Return the array indicating for each balise of the epreuve if it was punched or not. Ordering
    * of the array is the same than getBaliseCodes().
    */
   boolean[] getPunchChecks()
   {
      // The internal array is returned as is, so writes by callers change this result.
      return _punchChecks;
   }

   /*********************************************************************************************/
   /** Return the array indicating for each balise of the epreuve the punch time. */
   String[] getPunchTimes()
   {
      return _punchTimes;
   }

   /*********************************************************************************************/
   /**
    * Get in ms the additional time due to the multiplier effect, i.e. the total time multiplied by
    * (multiplier coefficient - 1).
    */
   long getTotalTimeMultiplierInMs()
   {
      // With multiplier 2 and a total of 1290000 ms this is 1290000 ms; with multiplier 1 it is 0.
      return _totalTimeMultiplierInMs;
   }

   /*********************************************************************************************/
   /** Find out start time of the epreuve... */
   private Date _calculateStartTime(final Epreuve epreuve, final PuceResult puceResult)
   {
      // Only the default start type case of the no-code branch leaves this unassigned.
      Date startTime = null; 
      final ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

      /* Epreuve's start time is the time of the balise punched at the end of previous epreuve */
      if (epreuve.isStartTheLastBaliseOfPreviousEpreuve())
      {
         final int lastCode =
            variante.getEtapeEpreuveMap().getLastCodeOfPreviousEpreuve(puceResult.getEtape(), epreuve);

         startTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(lastCode);
      }

      /* Otherwise search he first balise punched for this epreuve */
      else
      {
         // An epreuve without codes takes its start from the stage start control when it is the
         // first epreuve, and NO_TIME otherwise.
         if (_baliseCodes.length > 0)
         {
            /* Find out the first validated balise of the epreuve, depending the way it is validated */
            /* - On Ascenseur or free... a check of balise order is made */
            if (_epreuve.isAscenseur())
            {
               // firstCode is the index of the first code of the epreuve that has a punchtime.
               // It's not necessarly the first one if an upper one has no punchtime.
               final int firstCode = _findFirstCodeWithTime(puceResult);

               /* - for an 'aller-retour' epreuve, the order is checked */
               if ((firstCode == 0) || (firstCode == (_baliseCodes.length - 1)))
               {
                  // The earliest punched code must be at either end of the code array, so the
                  // sequence may start from the top or the bottom. Codes [31, 32, 33] punched 33,
                  // 32, 31 give index 2 and are accepted; a first punch on 32 gives index 1 and
                  // NO_TIME.
                  startTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(_baliseCodes[firstCode]);
               }
               else
               // This epreuve is not correctly punched
               {
                  // NO_TIME sends the code below to the stage start or previous-epreuve fallback.
                  startTime = DateTimeUtils.NO_TIME;
               }
            }

            /* - On for an online epreuve, only the first balise of the sequence is taken into account */
            else if (epreuve.isEnLigne())
            {
               // The start is the punch of the first code, whatever other codes were punched
               // before it.
               startTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(_baliseCodes[0]);
            }

            /* - On Score, any balise can be used for time start calculation */
            else
            {
               startTime = puceResult.getPuce().getTimeFirstValidatedBalise(_baliseCodes);
            }
            
            /* Not corrrectly punched but no time of start is available... */
            if (startTime.compareTo(DateTimeUtils.NO_TIME) == 0) 
            {
               /* ... fetch it from 1st epreuve control info */
               if (variante.getEtapeEpreuveMap().isFirstEpreuve(puceResult.getEtape(), epreuve))
               {
                  // Only the first epreuve of the stage falls back to the stage start control; any
                  // other start type keeps NO_TIME.
                  switch (puceResult.getEtape().getStartType())
                  {
                     case GROUPE:
                        startTime = puceResult.getEtape().getStartHour();
                        break;

                     case BOITIER:
                        startTime = puceResult.getPuce().getStartTime();
                        break;
                        
                     default: break;
                  }
               }
               else
               /* Get the last punch of the previous epreuve */
               {
                  final int lastCode =
                     variante.getEtapeEpreuveMap().getLastCodeOfPreviousEpreuve(puceResult.getEtape(), epreuve);

                  // This fallback reads the previous epreuve's last code in reverse order, unlike
                  // the isStartTheLastBaliseOfPreviousEpreuve branch.
                  startTime = puceResult.getPuce().getTimeOfCodeReverseOrder(lastCode);
               }
            }
         }
         else
         /* No balise validated during the epreuve */
         {
            /* If this epreuve is the first of the stage */
            if (variante.getEtapeEpreuveMap().isFirstEpreuve(puceResult.getEtape(), epreuve))
            {
               /* Start information depends of the Start Control mode of the stage */
               switch (puceResult.getEtape().getStartType())
               {
                  /* Start time given by the group control */
                  case GROUPE:
                     startTime = puceResult.getEtape().getStartHour();
                     break;

                  /* Start time given by the control box */
                  case BOITIER:
                     startTime = puceResult.getPuce().getStartTime();
                     break;
                     
                  default: break;
               }
            }
            else
            {
               // Not the first epreuve and no codes: the start is NO_TIME, not the previous
               // epreuve's last punch.
               startTime = DateTimeUtils.NO_TIME;
            }
         }
      }

      return startTime;
   }

   /*********************************************************************************************/
   /** Find out finish time of the epreuve... */
   private Date _calculateFinishTime(final Epreuve epreuve, final PuceResult puceResult)
   {
      Date finishTime = null;
      final ParcoursVariante varianteOfEpreuve = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

      /* Epreuve's finish time is the time of the balise punched at the start of next epreuve */
      if (epreuve.isFinishTheFirstBaliseOfNextEpreuve())
      {
         final int firstCode =
            varianteOfEpreuve.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);

         finishTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(firstCode);
      }

      /* Otherwise search he last punched balise of this epreuve */
      else
      {
         // Without codes only the last epreuve gets a finish, the puce finish time; the others get
         // NO_TIME.
         if (_baliseCodes.length > 0)
         {
            /* Find out the last validated balise of the epreuve, depending the way it is validated */
            /* - On Ascenseur or free... a check of balise order is made */
            if (_epreuve.isAscenseur())
            {
               // lastCode is the index of the last code of the epreuve that has a punchtime.
               // It's not necessarly the last one if a lower one has no punchtime.
               final int lastCode = _findLastCodeWithTime(puceResult);

               /* - for an 'aller-retour' epreuve, the order is checked */
               if ((lastCode == 0) || (lastCode == (_baliseCodes.length - 1)))
               {
                  // The latest punched code must be at either end of the code array, mirroring the
                  // start check.
                  finishTime = puceResult.getPuce().getTimeOfCodeReverseOrder(_baliseCodes[lastCode]);
               }
               else
               // This epreuve is not correctly punched
               {
                  finishTime = DateTimeUtils.NO_TIME;
               }
            }

            /* - On for an online epreuve, only the last balise of the sequence is taken into account */
            else if (epreuve.isEnLigne())
            {
               // Only the punch of the last code of the sequence gives the finish.
               finishTime = puceResult.getPuce().getTimeOfCodeReverseOrder(_baliseCodes[_baliseCodes.length - 1]);
            }

            /* - On Score, any balise can be used for time finish calculation */
            else
            {
               finishTime = puceResult.getPuce().getTimeLastValidatedBalise(_baliseCodes);
            }
            
            /* Not corrrectly punched but no time of finish is available... */
            if (finishTime.compareTo(DateTimeUtils.NO_TIME) == 0) 
            {
               /* ... fetch it from last epreuve control info */
               if (varianteOfEpreuve.getEtapeEpreuveMap().isLastEpreuve(puceResult.getEtape(), epreuve))
               {
                  // The last epreuve of the stage falls back to the puce finish time; the others
                  // fall back to the first punch of the next epreuve.
                  finishTime = puceResult.getPuce().getFinishTime();
               }
               else
               /* Get the first punch of the next epreuve */
               {
                  final int firstCode =
                     varianteOfEpreuve.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);

                  finishTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(firstCode);
               }
            }
         }
         else
         /* No balise validated during the epreuve */
         {
            /* If this epreuve is the last of the stage */
            if (varianteOfEpreuve.getEtapeEpreuveMap().isLastEpreuve(puceResult.getEtape(), epreuve))
            {
               /* Retrieve finish time of the 'parcours' */
               finishTime = puceResult.getPuce().getFinishTime();
            }
            else
            {
               finishTime = DateTimeUtils.NO_TIME;
            }
         }
      }

      /*
       * If this epreuve is to be done after the finish, then recompute its finish time
       */
      if (epreuve.isToBeDoneAfterFinishCheckbox())
      {
         // This replaces the finish found above, except when the epreuve has no codes and does not
         // finish on the next epreuve; then the value passed in is kept.
         finishTime = _calculateOffTimedFinishTime(epreuve, puceResult, varianteOfEpreuve, finishTime);
      }

      return finishTime;
   }

   /*********************************************************************************************/
   /** Calculate bonus and malus (points, time) */
   private void _calculateBonusAndMalus()
   {
      /* Browse each balise result of the epreuve */
      for (final BaliseResult baliseResult : _baliseResultVector)
      {
         /* Total points */
         if (baliseResult.getGainPoints() > 0)
         {
            // Positive gains go to bonus, and zero or negative gains go to malus.
            _baliseBonusPoints += baliseResult.getGainPoints();
         }
         else
         {
            _baliseMalusPoints += baliseResult.getGainPoints();
         }

         /* Total time */
         if (baliseResult.getGainTimeInS() > 0)
         {
            // The time sign is the reverse of points: positive seconds go to malus, zero or
            // negative to bonus, so _bonusTimeInS is never positive.
            _malusTimeInS += baliseResult.getGainTimeInS();
         }
         else
         {
            _bonusTimeInS += baliseResult.getGainTimeInS();
         }
      }
   }

   /*********************************************************************************************/
   /**
    * Compute time overrun or duration overrun penalty, depending on the limit type.
    */
   private void _calculateTimeOverrunPenalite(final Epreuve epreuve)
   {
      /* In case epreuve has a time limit */
      switch (epreuve.getLimitType())
      {
         case AVECLIMITEHORAIRE:
            // This needs _finishTime, so it only has an effect for timed epreuves.
            _calculateTimeOverrunPenalty(epreuve);
            break;

         case AVECLIMITETEMPS:
            // This uses the duration before gel time is subtracted, so frozen time still counts
            // towards the limit here.
            _calculateDurationOverrunPenalty(epreuve, _totalFinalDurationInMs);
            break;

         // Other limit types keep whatever penalty freeze handling set, possibly none.
         default: break;
      }
   }

   /*********************************************************************************************/
   /**
    * If epreuve is in 'Ascenseur' mode, then find out the index of the first code in the array
    * that was punched i.e. has a punch time. if the punch time for the first code of the array is
    * not existing, then search the next one. Return the index in the array of the code of the first
    * punch in the array.
    */
   private int _findFirstCodeWithTime(final PuceResult puceResult)
   {
      // Starts at 0 and moves to any code punched earlier on the puce; an unpunched candidate is
      // always replaced. With no code punched the result is the last index, and with a single code
      // it is 0.
      int firstCode = 0;
      final Puce puce = puceResult.getPuce();

      for (int i = 1; i < _baliseCodes.length; i++)
      {
         if (puce.getPuceIndex(_baliseCodes[firstCode]) == -1 ||
             (puce.getPuceIndex(_baliseCodes[i]) != -1 &&
               puce.getPuceIndex(_baliseCodes[i]) < puce.getPuceIndex(_baliseCodes[firstCode])))
         {
            firstCode = i;
         }
      }
      return firstCode;
   }

   /*********************************************************************************************/
   /**
    * If epreuve is in 'Ascenseur' mode, then find out the index of the last code in the array that
    * was punched i.e. has a punch time. if the punch time for the last code of the array is not
    * existing, then search the previous one. Return the index in the array of the code of the last
    * punch in the array.
    */
   private int _findLastCodeWithTime(final PuceResult puceResult)
   {
      // Keeps the code with the highest puce index. With no code punched the result is 0.
      int lastCode = _baliseCodes.length - 1;
      final Puce puce = puceResult.getPuce();

      for (int i = _baliseCodes.length - 2; i > -1; i--)
      {
         if (puce.getPuceIndex(_baliseCodes[lastCode]) == -1 ||
             (puce.getPuceIndex(_baliseCodes[i]) != -1 &&
               puce.getPuceIndex(_baliseCodes[i]) > puce.getPuceIndex(_baliseCodes[lastCode])))
         {
            lastCode = i;
         }
      }
      return lastCode;
   }

   /*********************************************************************************************/
   /**
    * Calculate finish time of an epreuve flagged as to be done after the finish: the time of the
    * last punched balise of the epreuve, or else the first punch of the next epreuve.
    */
   private Date _calculateOffTimedFinishTime(
      final Epreuve epreuve, final PuceResult puceResult, final ParcoursVariante variante, final Date finishTime)
   {
      // Unlike _calculateFinishTime, a non-ascenseur epreuve uses its last code whatever its type,
      // and a missing time falls back to the next epreuve, never to the puce finish time. With no
      // codes the incoming finish time is returned.
      Date offTimedFinishTime = finishTime;

      /*
       * Epreuve's finish time is the time of the balise punched at the start of next epreuve
       */
      if (epreuve.isFinishTheFirstBaliseOfNextEpreuve())
      {
         final int firstCode =
            variante.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);

         offTimedFinishTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(firstCode);
      }

      /* Otherwise search he last punched balise of this epreuve */
      else
      {
         if (_baliseCodes.length > 0)
         {
            /* Find out the last validated balise of the epreuve, depending the way it is validated */
            /* - On Ascenseur or free... a check of balise order is made */
            if (_epreuve.isAscenseur())
            {
               // lastCode is the index of the last code of the epreuve that has a punchtime.
               // It's not necessarly the last one if a lower one has no punchtime.
               final int lastCode = _findLastCodeWithTime(puceResult);

               /* - for an 'aller-retour' epreuve, the order is checked */
               if ((lastCode == 0) || (lastCode == (_baliseCodes.length - 1)))
               {
                  offTimedFinishTime = puceResult.getPuce().getTimeOfCodeReverseOrder(_baliseCodes[lastCode]);
               }
               else
               // This epreuve is not correctly punched
               {
                  offTimedFinishTime = DateTimeUtils.NO_TIME;
               }
            }
            
            /* if not Ascensor */
            else
            {
               offTimedFinishTime = puceResult.getPuce().getTimeOfCodeReverseOrder(_baliseCodes[_baliseCodes.length - 1]);
            }
              
            /* No finish time found: use the first punch of the next epreuve */
            if (offTimedFinishTime.compareTo(DateTimeUtils.NO_TIME) == 0)
            {
               final int firstCode =
                  variante.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);

               offTimedFinishTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(firstCode);
            }
         }
      }

      return offTimedFinishTime;
   }

   /*********************************************************************************************/
   /**
    * Check the validity of the punched sequence regarding the epreuve sequences of balises.
    */
   private void _checkBalisesPunches(final Epreuve epreuve, final PuceResult puceResult)
   {
      /* Builds the validation strategy function of epreuve's specificities */
      final IValidationStrategy strategy =
         _buildValidationStrategy(epreuve, puceResult.getCodes(), puceResult.getTime());

      /* Build output results */
      _punchChecks = strategy.getPunchStatus();
      // Both arrays come from the strategy and are indexed like _baliseCodes.
      _punchTimes = strategy.getPunchTimes();
   }

   /*********************************************************************************************/
   /**
    * Creation of the validation strategy applicable to the sequence validation, function of
    * epreuve's specificities
    */
   private IValidationStrategy _buildValidationStrategy(
      final Epreuve epreuve, final List<Integer> punchCheckBalises, final List<String> punchTimeBalises)
   {
      IValidationStrategy strategy = null;
      
      /* In case of epreuve on 'Ascenseur' balises are validated on the course with an order condition */
      if (epreuve.isAscenseur())
      {
         // Ascenseur takes precedence over EnLigne when both flags are set.
         strategy = new EpreuveEnAscenseurStrategy(_baliseCodes, punchCheckBalises, punchTimeBalises, epreuve.isBackAndForth());
      }

      /*
       * In case of epreuve On line, only the first and last balises are validated, every other punch
       * in the sequence is a Pm
       */
      else if (epreuve.isEnLigne())
      {
         strategy = new EpreuveEnLigneStrategy(_baliseCodes, punchCheckBalises, punchTimeBalises);
      }
      
      /* Otherwise, every balise of the sequence has to be punched */
      else
      {
         strategy = new EpreuveAuScoreStrategy(_baliseCodes, punchCheckBalises, punchTimeBalises);
      }
      
      return strategy;
   }

   /*********************************************************************************************/
   /** Calculate time overrun penalty and compute it */
   private void _calculateTimeOverrunPenalty(final Epreuve epreuve)
   {
      // Null for untimed epreuves, so no hour-limit penalty applies to them.
      if (_finishTime != null)
      {
         /*
          * Calculate gap between finish time of this epreuve result and the hour limit of the
          * epreuve
          */
         final long timeGapInMs = _finishTime.getTime() - epreuve.getHourLimit().getTime();

         if (timeGapInMs > 0)
         {
            /* Calculate time overrun penalty */
            final float minutes = timeGapInMs / 60000.0F;
            final float minuteTimeOverrun = minutes / epreuve.getPenaltyIntervalInMn();
            // Any started interval counts in full. A 450000 ms gap is 7.5 min; with a 5 min
            // interval that is 1.5, rounded up to 2, giving 2 x penalty time x 60 s and 2 x
            // penalty points. A zero interval yields Infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            final int timeOverrunInMn = (int)Math.ceil(minuteTimeOverrun);
            // These are assignments, not additions, so they replace any penalty set earlier by
            // freeze handling.
            _timeOverrunPenaltyTimeInS = timeOverrunInMn * epreuve.getPenaltyTimeInMn() * 60L;
            _timeOverrunPenaltyPoints = timeOverrunInMn * epreuve.getPenaltyPoints();
         }
      }
   }

   /*********************************************************************************************/
   /** Calculate duration overrun penalty */
   private void _calculateDurationOverrunPenalty(final Epreuve epreuve, final long timeInMs)
   {
      /*
       * Calculate gap between the given duration and the duration limit of the epreuve
       */
      final long gapInMs = timeInMs - epreuve.getDurationLimit().getTime();

      // Same rounding as the hour limit. This runs once per closed freeze with that span and again
      // from the constructor with the whole duration; each positive gap overwrites the previous
      // penalty.
      if (gapInMs > 0)
      {
         /* Calculate time overrun penalty */
         final float minutes = gapInMs / 60000.0F;
         final float minuteTimeOverrun = minutes / epreuve.getPenaltyIntervalInMn();
         final int timeOverrunInMn = (int)Math.ceil(minuteTimeOverrun);
         _timeOverrunPenaltyTimeInS = timeOverrunInMn * epreuve.getPenaltyTimeInMn() * 60L;
         _timeOverrunPenaltyPoints = timeOverrunInMn * epreuve.getPenaltyPoints();
      }
   }

   /*********************************************************************************************/
   /** Calculate the result of each balise of the epreuve */
   private void _calculateBaliseResults(final Epreuve epreuve)
   {
      // timed is false between an opening freeze punch and the next balise. timeStopTime is only
      // read after an opening punch has set it.
      boolean timed = true;      // used to calculate gel time
      Date timeStopTime = new Date(0);
      
      for (int i = 0; i < _baliseCodes.length; i++)
      {
         // Balise i is read at the same index as _baliseCodes, _punchChecks and _punchTimes, so
         // they must share one order and the balise vector must be at least as long.
         final Balise balise = epreuve.getBaliseVector().getBaliseVector().get(i);

         _baliseResultVector.add(_calculateBaliseResult(balise, i));
         
         /* calculate gel time if any */
         if (balise.isFreezeTime() && timed && _punchChecks[i])
         {
            // A punched freeze balise opens a freeze. The next balise in code order must be a
            // punched freeze balise to close it; any other balise ends the freeze with no gel
            // added. Punches at 10:00:00 and 10:12:00 add 720000 ms.
            timed = false;
            timeStopTime = DateTimeUtils.safeParseTime(_punchTimes[i]);
         }
         else if (balise.isFreezeTime() && !timed && _punchChecks[i]) 
         {
            timed = true;
            long durationInMs = DateTimeUtils.getAbsoluteElapsedTimeInMillis(DateTimeUtils.safeParseTime(_punchTimes[i]), timeStopTime);
            
            /* calculate time overrun in freeze time case */
            if (_epreuve.getLimitType() == LimitType.AVECLIMITETEMPS && 
               durationInMs > _epreuve.getDurationLimit().getTime())
            {
               // A frozen span over the duration limit is penalised on its full length, and only
               // the limit is counted as gel. 12 min frozen with a 10 min limit gives a 2 min gap
               // and adds 600000 ms of gel.
               _calculateDurationOverrunPenalty(epreuve, durationInMs);
               durationInMs = _epreuve.getDurationLimit().getTime();
            }
            
            _gelDurationInMs += durationInMs;
         }
         else if (!timed)
         {
            // Freeze not closed by this balise: timing resumes
            timed = true;
         }
            
      }
   }
   /*********************************************************************************************/
   /** Produces the result of a single balise for the epreuve */
   private BaliseResult _calculateBaliseResult(final Balise balise, int index)
   {
      final BaliseResult baliseResult = new BaliseResult();

      baliseResult.setBaliseNumber(balise.getNumber());

      /* If the balise was punched */
      if (_punchChecks[index])
      {
         // Punched gives the bonus values and a punch time; not punched gives the mispunch
         // penalties and no punch time.
         baliseResult.setGainPoints(balise.getPunchPointsBonus());
         baliseResult.setGainTimeInS(balise.getPunchTimeBonusInS());
         baliseResult.setPunchTimeAsString(_punchTimes[index]);
      }

      else
      /* Not punched */
      {
         baliseResult.setGainPoints(balise.getMispunchPointsPenalty());
         baliseResult.setGainTimeInS(balise.getMispunchTimePenaltyInS());
      }

      return baliseResult;
   }

   /*********************************************************************************************/
   /**
    * The epreuve is to be done before the next one, so the check is made that no balise of this
    * epreuve was punched after a punch of the next epreuve. Such balises are set as not punched.
    */
   private void _setPmToAllBalisesPunchedBeforePreviousEpreuve(final Epreuve epreuve, final PuceResult puceResult)
   {
      final ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

      // A null vector means the next epreuve has no balises, so nothing is cleared.
      final BaliseVector balises =
         variante.getEtapeEpreuveMap().getBalisesOfNextEpreuve(puceResult.getEtape(), epreuve);

      /* if there are no balises in the next epreuve, don't check for penalty */
      if (balises == null) return;
      
      /* Check that it wasn't validated after punching a balise of the next epreuve */
      for (int i = 0; i < _punchChecks.length; i++)
      {
         /* If the balise of this epreuve was already punched */
         if (_punchChecks[i])
         {
            // This punch is cleared when it is later on the puce than any punch of the next
            // epreuve: index 5 here against index 3 there clears it.
            final int rankOfBalise = puceResult.getPuceIndex(_baliseCodes[i]);

            for (int j = 0; j < balises.getBaliseVector().size(); j++)
            {
               final int indexOfNextBalise = puceResult.getPuceIndex(balises.getBaliseVector().get(j).getNumber());

               // -1 means not on the puce, so such balises of the next epreuve never clear
               // anything.
               if (indexOfNextBalise > -1 && rankOfBalise > indexOfNextBalise)
               {
                  _punchChecks[i] = false;
                  break;
               }
            }
         }
      }
   }

   /*********************************************************************************************/
   /**
    * The epreuve is done AFTER the previous one: balises of this epreuve punched before a punch of
    * the previous epreuve are set as not punched.
    */
   private void _setPmToAllBalisesPunchedAfterNextEpreuve(final Epreuve epreuve, final PuceResult puceResult)
   {
      final ParcoursVariante varianteOfEpreuve = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

      final BaliseVector balises =
         varianteOfEpreuve.getEtapeEpreuveMap().getBalisesOfPreviousEpreuve(puceResult.getEtape(), epreuve);

      /* if there are no balises in the previous epreuve, don't check for penalty */
      if (balises == null) return;
      
      /* Check that it wasn't validated before punching a balise of the previous epreuve */
      for (int i = 0; i < _punchChecks.length; i++)
      {
         /* If the balise of this epreuve was already punched */
         if (_punchChecks[i])
         {
            // This punch is cleared when it is earlier on the puce than any punch of the previous
            // epreuve: index 2 here against index 4 there clears it.
            final int rankOfBalise = puceResult.getPuceIndex(_baliseCodes[i]);

            for (int j = 0; j < balises.getBaliseVector().size(); j++)
            {
               final int indexOfPreviousBalise = puceResult.getPuceIndex(balises.getBaliseVector().get(j).getNumber());

               // -1 means not on the puce, so such balises of the previous epreuve never clear
               // anything.
               if (indexOfPreviousBalise > -1 && rankOfBalise < indexOfPreviousBalise)
               {
                  _punchChecks[i] = false;
                  break;
               }
            }
         }
      }
   }
}
