/*
 * Turns a schedule string into a short English sentence. toDescription first normalises
 * whitespace. It handles the "every <n><m|h|d>" shorthand itself; otherwise it splits a five-field
 * cron expression (minute, hour, day of month, month, day of week). It then tries fixed intervals,
 * a calendar date, days of the week and times of day in that order, returning the first non-null
 * result. parseValues expands fields into integer lists shared by the later describers, and
 * formatTime and ordinal format the pieces. Input matching no pattern comes back unchanged, and
 * any exception while describing yields "Raw: " plus the input.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class CronDescriber {
    /**
     * Indexed by cron day-of-week number, so both 0 and 7 map to Sunday.
     */
    public static final List weekdayNames = CollectionsKt.listOf(new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"});
    /**
     * The empty first entry lets month numbers 1 to 12 index their names directly.
     */
    public static final List monthNames = CollectionsKt.listOf(new String[]{"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"});

    public static String toDescription(String cron) {
        cron.getClass();
        String trimmed = StringsKt.trim(cron).toString();
        Pattern compile = Pattern.compile("\\s+");
        compile.getClass();
        trimmed.getClass();
        // Runs of whitespace collapse to one space, so splitting on a single space yields exactly
        // the fields; e.g. "0  9\t* * *" becomes five parts.
        String replaceAll = compile.matcher(trimmed).replaceAll(" ");
        replaceAll.getClass();
        if (StringsKt.startsWith(replaceAll, "every ", true)) {
            // Drops the six-character "every " prefix; the prefix test ignores case, so "EVERY 2h"
            // also lands here.
            String interval = StringsKt.trim(replaceAll.substring(6)).toString();
            Pattern compile2 = Pattern.compile("^(\\d+)\\s*([mhd])$", 66);
            compile2.getClass();
            interval.getClass();
            Matcher matcher = compile2.matcher(interval);
            matcher.getClass();
            // Only a whole number and one unit letter, optionally separated by spaces, match. E.g.
            // "15 m" gives the groups "15" and "m"; anything else falls through and the input is
            // returned unchanged.
            MatchResult matchOrNull = new Regex(compile2).find(interval, 0);
            if (matchOrNull != null) {
                Integer intOrNull = StringsKt.toIntOrNull(matchOrNull.getGroupValues().get(1));
                // The group is all digits, but a number too large for an int gives null, which
                // becomes 1.
                int intValue = intOrNull != null ? intOrNull.intValue() : 1;
                String lowerCase = matchOrNull.getGroupValues().get(2).toLowerCase(Locale.ROOT);
                lowerCase.getClass();
                StringBuilder sb = new StringBuilder("Every ");
                // Dispatches on the letter's hash, then confirms with equals. The unit is singular
                // only when n is 1, so "1d" gives "Every 1 day" and "3h" gives "Every 3 hours".
                switch (lowerCase.hashCode()) {
                    case 100:
                        if (lowerCase.equals("d")) {
                            lowerCase = intValue == 1 ? "day" : "days";
                            break;
                        }
                        break;
                    case 104:
                        if (lowerCase.equals("h")) {
                            lowerCase = intValue == 1 ? "hour" : "hours";
                            break;
                        }
                        break;
                    case 109:
                        if (lowerCase.equals("m")) {
                            lowerCase = intValue == 1 ? "minute" : "minutes";
                            break;
                        }
                        break;
                }
                sb.append(intValue);
                sb.append(" ");
                sb.append(lowerCase);
                return sb.toString();
            }
        } else {
            List split = StringsKt.split(replaceAll, new String[]{" "}, false, 0);
            // Any other field count returns the input unchanged.
            if (split.size() == 5) {
                try {
                    String minuteField = (String) split.get(0);
                    String hourField = (String) split.get(1);
                    String dayField = (String) split.get(2);
                    String monthField = (String) split.get(3);
                    String weekdayField = (String) split.get(4);
                    String describeFixedInterval = describeFixedInterval(minuteField, hourField, dayField, monthField, weekdayField);
                    if (describeFixedInterval != null) {
                        return describeFixedInterval;
                    }
                    List hours = parseValues(hourField, 0, 23);
                    List minutes = parseValues(minuteField, 0, 59);
                    String describeMonthDay = describeMonthDay(dayField, monthField, weekdayField, hours, minutes);
                    if (describeMonthDay != null) {
                        return describeMonthDay;
                    }
                    String describeDaysOfWeek = describeDaysOfWeek(weekdayField, dayField, monthField, hours, minutes);
                    if (describeDaysOfWeek != null) {
                        return describeDaysOfWeek;
                    }
                    String describeTimesOfDay = describeTimesOfDay(dayField, monthField, weekdayField, hours, minutes);
                    if (describeTimesOfDay != null) {
                        return describeTimesOfDay;
                    }
                } catch (Exception e) {
                    return "Raw: ".concat(cron);
                }
            }
        }
        return cron;
    }

    public static String ordinal(int number) {
        // E.g. 23 gives "23rd", 101 gives "101st", and 112 has last two digits 12 so gives
        // "112th".
        int lastTwoDigits = number % 100;
        // 11, 12 and 13 take "th" whatever their last digit
        if (11 <= lastTwoDigits && lastTwoDigits < 14) {
            return number + "th";
        }
        int lastDigit = number % 10;
        String suffix;
        if (lastDigit == 1) {
            suffix = "st";
        } else if (lastDigit == 2) {
            suffix = "nd";
        } else {
            if (lastDigit != 3) {
                return number + "th";
            }
            suffix = "rd";
        }
        return number + suffix;
    }

    public static String formatTime(int hour, int minute) {
        // Only exactly 00:00 becomes "midnight"; every other time is zero-padded 24-hour form,
        // e.g. (7, 5) gives "07:05".
        if (hour == 0 && minute == 0) {
            return "midnight";
        }
        return String.format("%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(hour), Integer.valueOf(minute)}, 2));
    }

    public static String describeMonthDay(String day, String month, String weekday, List hours, List minutes) {
        // Fixed day and month with weekday "*" needs exactly one value each for day, month, hour
        // and minute; e.g. "0 0 25 12 *" gives "On December 25th at midnight".
        if (!Intrinsics.areEqual(day, "*") && !Intrinsics.areEqual(month, "*") && Intrinsics.areEqual(weekday, "*")) {
            List days = parseValues(day, 1, 31);
            List months = parseValues(month, 1, 12);
            if (days.size() == 1 && months.size() == 1 && hours.size() == 1 && minutes.size() == 1) {
                String time = formatTime(((Number) hours.get(0)).intValue(), ((Number) minutes.get(0)).intValue());
                int monthIndex = ((Number) months.get(0)).intValue();
                String monthName = (String) monthNames.get(monthIndex);
                String dayOrdinal = ordinal(((Number) days.get(0)).intValue());
                if (time.equals("midnight")) {
                    return "On " + monthName + " " + dayOrdinal + " at midnight";
                }
                StringBuilder sb = new StringBuilder("On ");
                sb.append(monthName);
                sb.append(" ");
                sb.append(dayOrdinal);
                sb.append(" at ");
                return sb.append(time).toString();
            }
        }
        // The second form needs a fixed day with month and weekday both "*"; e.g. "0 8 1 * *"
        // gives "On the 1st of every month at 08:00".
        if (Intrinsics.areEqual(day, "*") || !Intrinsics.areEqual(month, "*") || !Intrinsics.areEqual(weekday, "*")) {
            return null;
        }
        List days = parseValues(day, 1, 31);
        if (days.size() != 1 || hours.size() != 1 || minutes.size() != 1) {
            return null;
        }
        String time = formatTime(((Number) hours.get(0)).intValue(), ((Number) minutes.get(0)).intValue());
        String dayOrdinal = ordinal(((Number) days.get(0)).intValue());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("On the ");
        sb2.append(dayOrdinal);
        sb2.append(" of every month at ");
        sb2.append(time);
        return sb2.toString();
    }

    public static String describeDaysOfWeek(String weekday, String day, String month, List hours, List minutes) {
        // Applies only when day and month are "*" and there is exactly one hour and one minute.
        if (!Intrinsics.areEqual(weekday, "*") && Intrinsics.areEqual(day, "*") && Intrinsics.areEqual(month, "*") && hours.size() == 1 && minutes.size() == 1) {
            String time = formatTime(((Number) hours.get(0)).intValue(), ((Number) minutes.get(0)).intValue());
            // A plain "a-b" range is named by its ends; e.g. "30 9 * * 1-5" gives "At 09:30 Monday
            // through Friday". Non-numeric ends, or ends outside 0 to 7, fall through to the list
            // form below.
            if (StringsKt.contains(weekday, "-", false)) {
                List split = StringsKt.split(weekday, new String[]{"-"}, false, 0);
                if (split.size() == 2) {
                    Integer fromValue = StringsKt.toIntOrNull((String) split.get(0));
                    int toIndex = -1;
                    int fromIndex = fromValue != null ? fromValue.intValue() : -1;
                    Integer toValue = StringsKt.toIntOrNull((String) split.get(1));
                    if (toValue != null) {
                        toIndex = toValue.intValue();
                    }
                    if (fromIndex >= 0 && fromIndex < 8 && toIndex >= 0 && toIndex < 8) {
                        String fromName = (String) weekdayNames.get(fromIndex);
                        String toName = (String) weekdayNames.get(toIndex);
                        StringBuilder sb = new StringBuilder("At ");
                        sb.append(time);
                        sb.append(" ");
                        sb.append(fromName);
                        sb.append(" through ");
                        sb.append(toName);
                        return sb.toString();
                    }
                }
            }
            // Each number maps to a name and repeats are dropped. So "0,7" gives "Every Sunday at
            // ..." and "1,3" gives "Every Monday, Wednesday at ...", while an empty list returns
            // null.
            List days = parseValues(weekday, 0, 7);
            if (!((Collection) days).isEmpty()) {
                Iterable iterable = days;
                ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    names.add((String) weekdayNames.get(((Number) it.next()).intValue()));
                }
                List distinctNames = CollectionsKt.toList(CollectionsKt.distinct(names));
                if (distinctNames.size() == 1) {
                    return "Every " + distinctNames.get(0) + " at " + time;
                }
                return "Every " + CollectionsKt.joinToString(distinctNames, ", ", "", "", -1, "...", null) + " at " + time;
            }
        }
        return null;
    }

    public static List parseValues(String part, int min, int max) {
        // "*" expands to every value from min to max inclusive. Ranges and single numbers are
        // taken as written, so min and max apply only here.
        if (Intrinsics.areEqual(part, "*")) {
            return CollectionsKt.toList(new IntRange(min, max));
        }
        if (StringsKt.contains(part, ",", false)) {
            Iterable split = StringsKt.split(part, new String[]{","}, false, 0);
            ArrayList arrayList = new ArrayList();
            Iterator it = split.iterator();
            while (it.hasNext()) {
                // Each comma part is parsed recursively, so parts may be ranges. The union is
                // de-duplicated and sorted; e.g. "5,1-3,2" gives [1, 2, 3, 5].
                arrayList.addAll(parseValues((String) it.next(), min, max));
            }
            return CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.distinct(arrayList)));
        } else if (StringsKt.contains(part, "-", false)) {
            List bounds = StringsKt.split(part, new String[]{"-"}, false, 0);
            // Unparsable text yields an empty list rather than an error, and the describers read
            // that as no match.
            if (bounds.size() != 2) {
                return EmptyList.INSTANCE;
            }
            Integer start = StringsKt.toIntOrNull((String) bounds.get(0));
            if (start == null) {
                return EmptyList.INSTANCE;
            }
            Integer end = StringsKt.toIntOrNull((String) bounds.get(1));
            if (end == null) {
                return EmptyList.INSTANCE;
            }
            // A reversed range such as "5-1" gives an empty list, since IntRange counts upward.
            return CollectionsKt.toList(new IntRange(start.intValue(), end.intValue()));
        } else {
            Integer single = StringsKt.toIntOrNull(part);
            return single != null ? CollectionsKt.listOf(single) : EmptyList.INSTANCE;
        }
    }

    public static String describeTimesOfDay(String day, String month, String weekday, List hours, List minutes) {
        String timesText;
        // Needs every date field to be "*", at least one hour and exactly one minute.
        if (!Intrinsics.areEqual(day, "*") || !Intrinsics.areEqual(month, "*") || !Intrinsics.areEqual(weekday, "*") || ((Collection) hours).isEmpty() || minutes.size() != 1) {
            return null;
        }
        Iterable iterable = hours;
        ArrayList<String> times = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            times.add(formatTime(((Number) it.next()).intValue(), ((Number) minutes.get(0)).intValue()));
        }
        if (times.size() > 1) {
            // The last two times are joined by "and" and the rest by commas; e.g. hours [6, 12,
            // 18] with minute 0 give "At 06:00, 12:00 and 18:00 every day".
            timesText = CollectionsKt.joinToString(CollectionsKt.dropLast(times, 1), ", ", "", "", -1, "...", null) + " and " + CollectionsKt.last(times);
        } else {
            timesText = times.get(0);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("At ");
        sb.append(timesText);
        sb.append(" every day");
        return sb.toString();
    }

    public static String describeFixedInterval(String minute, String hour, String day, String month, String weekday) {
        if (StringsKt.startsWith(minute, "*/", false) && Intrinsics.areEqual(hour, "*") && Intrinsics.areEqual(day, "*") && Intrinsics.areEqual(month, "*") && Intrinsics.areEqual(weekday, "*")) {
            Integer minutesValue = StringsKt.toIntOrNull(minute.substring(2));
            if (minutesValue != null) {
                return "Every " + minutesValue + " minutes";
            }
        }
        if (minute.equals("0") && StringsKt.startsWith(hour, "*/", false) && Intrinsics.areEqual(day, "*") && Intrinsics.areEqual(month, "*") && Intrinsics.areEqual(weekday, "*")) {
            Integer hoursValue = StringsKt.toIntOrNull(hour.substring(2));
            if (hoursValue != null) {
                return "Every " + hoursValue + " hours";
            }
        }
        // Only "0 0 * * *" remains for the midnight phrase; anything else returns null.
        if (!minute.equals("0") || !Intrinsics.areEqual(hour, "0") || !Intrinsics.areEqual(day, "*") || !Intrinsics.areEqual(month, "*") || !Intrinsics.areEqual(weekday, "*")) {
            return null;
        }
        return "Every day at midnight";
    }
}
