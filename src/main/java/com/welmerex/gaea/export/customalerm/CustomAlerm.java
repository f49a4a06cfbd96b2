/*
 * Plain value of one alarm; getMode maps its circle to the mode number that the receiver uses to
 * index its step tables.
 */
package com.welmerex.gaea.export.customalerm;

/**
 * One custom alarm: what addAlarm was given, with the fields of its time split in the local time
 * zone (month from 0). Its circle tells when it comes back: "once", "day", "workday" (Monday to
 * Friday), "week", "month" or "year".
 */
public class CustomAlerm {
	/**
	 * The index is the mode. getMode's loop skips index 0, so an empty circle gets mode 6 like any
	 * unknown one.
	 */
	private static final String[] CIRCLES = { "", "day", "workday", "week", "month", "year", "once" };

	public String title;
	public String message;
	public String alermId;
	public String circle;
	/**
	 * The first time the alarm fires, in ms; a circle counts from it.
	 */
	public long time;
	/**
	 * load does not set these split fields, so an alarm read back from the store has them all at
	 * 0.
	 */
	public int year;
	public int month;
	public int day_of_month;
	public int day_of_week;
	public int hour;
	public int minute;
	public int second;
	public int millisecond;
	/**
	 * 1 vibrates as the notification sounds, 0 only sounds.
	 */
	public int vibrate;
	/**
	 * The mode of the circle (getMode), set when the alarm is kept.
	 */
	public int dateMode;

	/**
	 * @return the circle's mode: 1 day, 2 workday, 3 week, 4 month, 5 year, 6 once (and any other
	 *         circle)
	 */
	public int getMode() {
		for (int i = 1; i < CIRCLES.length; i++) {
			// Matching ignores case, so WEEK gives 3; a null circle matches nothing and gives 6.
			if (CIRCLES[i].equalsIgnoreCase(circle)) {
				return i;
			}
		}
		return 6;
	}

	/**
	 * @return 1 when the alarm comes back after it fires, else 0
	 */
	public int getNextAlerm() {
		return getMode() == 6 ? 0 : 1;
	}
}
