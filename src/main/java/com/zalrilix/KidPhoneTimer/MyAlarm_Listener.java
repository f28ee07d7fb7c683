/*
 * Callbacks MyAlarm makes: alarmSet receives the alarm time in epoch milliseconds, alarmCanceled
 * runs after a password-checked cancel.
 */
package com.zalrilix.KidPhoneTimer;

interface MyAlarm_Listener {
	void alarmCanceled();
	void alarmSet(long milli);
}
