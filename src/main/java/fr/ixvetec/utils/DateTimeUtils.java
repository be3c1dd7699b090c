/*
 * Date and time helpers that work on plain millisecond counts: instants are epoch milliseconds,
 * while times of day and durations are milliseconds split into hours, minutes and seconds. The
 * get…FromMilliseconds extractors feed both the set…ToMilliseconds rebuilders and timeToString, so
 * all of them share the same 3600000/60000/1000 arithmetic. The current date and time of day are
 * read in the zone returned by IxveTec.getLocaleTimeZone(). Displayed texts take their unit words
 * and abbreviations from L10n. NO_TIMESTAMP marks an unknown value and is recognised only by exact
 * equality.
 */
package fr.ixvetec.utils;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.VisibleForTesting;

public final class DateTimeUtils {

    /**
     * 24 × 60 × 60 × 1000 = 86400000, which fits in an int; timeToString compares against it to
     * choose the hour format.
     */
    public static final int ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
    /**
     * Sentinel epoch value produced by noDate(); isNoDate and timeToString detect it by exact
     * equality only, so any arithmetic on it yields an ordinary value that is no longer
     * recognised.
     */
    public static final long NO_TIMESTAMP = 90000000000L;
    @VisibleForTesting
    static final String NO_TIME_STRING = "--:--";
    /**
     * Units for toTimeAgo, ordered from largest (365 days, 30 days) to smallest (one second); the
     * order matters because the first unit with a non-zero quotient is used, and each index
     * matches a position in the localized unit lists.
     */
    private static final List<Long> TIMES_INTERVALS = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1));

    /**
     * Renvoie un Instant particulier servant à représenter une date inconnue
     * @return Un Instant indiquant que la date est inconnue
     */
    public static Instant noDate() {
        return Instant.ofEpochMilli(NO_TIMESTAMP);
    }

    /**
     * A null instant counts as unknown too, so callers need no separate null check.
     */
    public static boolean isNoDate(Instant instant) {
        return (instant == null || instant.toEpochMilli() == NO_TIMESTAMP);
    }

    /**
     * Renvoie la date courante en respectant la timezone qui a été spécifiée pour l'application
     *
     * @return La date courante
     */
    public static String getCurrentLocaleDateAsString() {
        // Date and time are taken in the application zone, not the JVM default zone, before being
        // formatted.
        var now = ZonedDateTime.now(IxveTec.getLocaleTimeZone().toZoneId());
        return _formatCurrentDateAsString(now);
    }

    /**
     * Renvoie l'heure courante en respectant la timezone qui a été spécifiée pour l'application
     *
     * @return L'heure courante
     */
    public static long getCurrentLocaleTimeInMs() {
        // Only the time of day is kept and the date and sub-second part are dropped, e.g.
        // 14:05:09.750 gives (50400 + 300 + 9) × 1000 = 50709000.
        var now = ZonedDateTime.now(IxveTec.getLocaleTimeZone().toZoneId());

        return _dateToTimeInMs(now);
    }

    /**
     * Renvoie la date courante sous forme de timestamp (millisecondes depuis l'epoch)
     *
     * @return Un timestamp correspondant à la date courante
     */
    public static long getCurrentLocaleDateInMs() {
        // Epoch milliseconds do not depend on a time zone, so unlike the two methods above no zone
        // is applied here.
        var ti = Instant
                .now();
        return ti.toEpochMilli();
    }

    public static long parseLocalTimeInMs(String time) throws ParseException {
        try {
            // Hours and minutes may have one or two digits and seconds are optional: "9:5" gives 9
            // × 3600 + 5 × 60 = 32700 s, so 32700000 ms.
            var formatter = DateTimeFormatter.ofPattern("H:m[:s]");
            var localTime = LocalTime.parse(time, formatter);

            return localTime.toSecondOfDay() * 1000L;
        } catch (DateTimeParseException e) {
            // The java.time exception is rewrapped as a checked ParseException, keeping its
            // message and the position where parsing failed.
            throw new ParseException(e.getMessage(), e.getErrorIndex());
        }
    }

    /**
     * Convertit une durée en chaine "h:mm:ss", précédée d'un "-" si elle est négative
     *
     * @param timestampInMs La durée en millisecondes
     * @return La chaine correspondant à la durée
     */
    public static String millisecondsToTimeAsString(long timestampInMs) {
        // The sign is handled here because the extractors give unsigned minutes and seconds; e.g.
        // -3723000 becomes "-" followed by "1:02:03".
        if (timestampInMs < 0)
            return "-" + timeToString(-timestampInMs);
        else
            return timeToString(timestampInMs);
    }

    /**
     * Extraie la partie "heures" d'un timestamp
     *
     * @param milliseconds Le timestamp
     * @return La partie "heures" du timestamp
     */
    public static int getHoursFromMilliseconds(long milliseconds) {
        // Integer division truncates toward zero and hours are not wrapped at 24, so 90000000 ms
        // gives 25.
        return (int) (milliseconds / 3600000);
    }

    /**
     * Extraie la partie "minutes" d'un timestamp
     *
     * @param milliseconds Le timestamp
     * @return La partie "minute" du timestamp
     */
    public static int getMinutesFromMilliseconds(long milliseconds) {
        // Math.abs keeps the result between 0 and 59 even for a negative input, e.g. -3723000
        // gives 2.
        return (int) ((Math.abs(milliseconds) / 60000) % 60);
    }

    /**
     * Extraie la partie "secondes" d'un timestamp
     *
     * @param milliseconds Le timestamp
     * @return La partie "secondes" du timestamp
     */
    public static int getSecondsFromMilliseconds(long milliseconds) {
        return (int) ((Math.abs(milliseconds) / 1000) % 60);
    }

    /**
     * Change la partie "heure" d'un timestamp
     *
     * @param milliseconds Le timestamp à changer
     * @param hours        L'heure à placer dans le timestamp
     * @return Le timestamp modifié
     */
    public static long setHoursToMilliseconds(long milliseconds, int hours) {
        // The value is rebuilt from the kept components, so any sub-second remainder is lost:
        // setHoursToMilliseconds(3723456, 5) gives (18000 + 120 + 3) × 1000 = 18123000.
        return (hours * 3600L + getMinutesFromMilliseconds(milliseconds) * 60L + getSecondsFromMilliseconds(milliseconds)) * 1000L;
    }

    /**
     * Change la partie "minutes" d'un timestamp
     *
     * @param milliseconds Le timestamp à changer
     * @param minutes      Les minutes à placer dans le timestamp
     * @return Le timestamp modifié
     */
    public static long setMinutesToMilliseconds(long milliseconds, int minutes) {
        // The new minutes are not range-checked; 75 minutes simply add 4500 seconds.
        return (getHoursFromMilliseconds(milliseconds) * 3600L + minutes * 60L + getSecondsFromMilliseconds(milliseconds)) * 1000L;
    }

    /**
     * Change la partie "secondes" d'un timestamp
     *
     * @param milliseconds Le timestamp à changer
     * @param seconds      Les secondes à placer dans le timestamp
     * @return Le timestamp modifié
     */
    public static long setSecondsToMilliseconds(long milliseconds, int seconds) {
        // Like the two setters above, the result is rounded down to whole seconds.
        return (getHoursFromMilliseconds(milliseconds) * 3600L + getMinutesFromMilliseconds(milliseconds) * 60L + seconds) * 1000L;
    }

    /**
     * Calcule la différence, en timestamp, entre 2 instants.
     * Attention! Le résultat est toujours positif!
     *
     * @param timestamp1 Le timestamp du premier instant
     * @param timestamp2 Le timestamp du second instant
     * @return La différence (en timestamp et toujours positive) entre les deux instants
     */
    public static long getAbsoluteElapsedTimeInMillis(long timestamp1, long timestamp2) {
        return Math.abs(timestamp1 - timestamp2);
    }

    public static String toTimeAgo(long durationInMs) {
        // Both localized strings are ';'-separated lists expected to hold six entries in the same
        // order as TIMES_INTERVALS; fewer entries would make the array access below fail.
        String[] timeUnitsSingular = L10n.getString("date_time.units.singular").split(";");
        String[] timeUnitsPlural = L10n.getString("date_time.units.plural").split(";");

        for (int i = 0; i < TIMES_INTERVALS.size(); i++) {
            Long current = TIMES_INTERVALS.get(i);
            // Example: 5400000 ms (90 minutes) gives 0 for years, months and days and 1 for hours,
            // so the singular hour unit is used.
            long value = durationInMs / current;
            if (value == 1)
                return L10n.getString("date_time.time_ago", value, timeUnitsSingular[i]);
            else if (value > 1)
                return L10n.getString("date_time.time_ago", value, timeUnitsPlural[i]);
        }
        // Reached when every quotient is 0, that is for durations under one second, zero or
        // negative.
        return L10n.getString("date_time.now");
    }

    @VisibleForTesting
    public static String _formatCurrentDateAsString(ZonedDateTime dateTime) {
        // Fields are concatenated without zero padding, so month 3 and day 5 appear as "3" and
        // "5"; the hour, minute and second are each followed by their localized abbreviation.
        return +dateTime.getYear() + "-" +
                dateTime.getMonthValue() + "-" +
                dateTime.getDayOfMonth() + " " +
                dateTime.getHour() + L10n.getString("hour_abbreviation") +
                dateTime.getMinute() + L10n.getString("minute_abbreviation") +
                dateTime.getSecond() + L10n.getString("second_abbreviation");
    }

    @VisibleForTesting
    static long _dateToTimeInMs(ZonedDateTime now) {
        // Same time-of-day reduction as getCurrentLocaleTimeInMs, kept separate so a fixed
        // ZonedDateTime can be passed in.
        return (now.getHour() * 3600L + now.getMinute() * 60L + now.getSecond()) * 1000L;
    }

    /**
     * Convertit un instant en chaine pour l'afficher dans l'application
     *
     * @param instant L'instant à convertir en chaine
     * @return La chaine correspondant à l'instant
     */
    @VisibleForTesting
    static String timeToString(long instant) {
        // Checked first so the sentinel prints as "--:--" rather than as a huge hour count.
        if (instant == NO_TIMESTAMP)
            return NO_TIME_STRING;

        String h;
        int hours = getHoursFromMilliseconds(instant);
        // From one day upward the hour count is formatted with at least two digits; below it no
        // padding is used, so 3723000 gives "1:02:03".
        if (instant >= ONE_DAY_IN_MILLISECONDS) {
            h = String.format("%02d", hours);
        } else {
            h = String.format("%d", hours);
        }
        int minutes = getMinutesFromMilliseconds(instant);
        String mn = String.format("%02d",minutes);
        int seconds = getSecondsFromMilliseconds(instant);
        String s = String.format("%02d",seconds);

        return h + ":" + mn + ":" + s;
    }

}
