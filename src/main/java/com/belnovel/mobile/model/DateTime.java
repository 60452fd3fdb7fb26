/*
 * Adds nothing to Date; Fitness keeps its start time as one.
 */
package com.belnovel.mobile.model;

import java.util.Date;

public class DateTime extends Date {
}
