package it.pelrato.app2date.util;

import java.util.Timer;

/** The emergency screen's timer, cancelled with the main menu */
public class EMTimer extends Timer {
}
