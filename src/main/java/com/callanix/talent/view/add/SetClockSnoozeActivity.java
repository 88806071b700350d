/*
 * Declares an empty class with no members and nothing to run.
 */
package com.callanix.talent.view.add;

public class SetClockSnoozeActivity {

}
