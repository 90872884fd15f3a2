package com.belvarel.clients.bhutan;

/*
 * Siren thread events based on the Siren commands:
 * SIREN_ON
 * SIREN_OFF
 * RING
 * STOP
 * ALARM
 * ALARM_CANCEL
 */

public enum SirenThreadEvent {
	/**
	 * Each event can be the target of several SirenCommands, covering single sirens and groups.
	 */
	SIREN_ON,
	SIREN_OFF,
	RING,
	STOP,
	ALARM,
	ALARM_CANCEL;
}
