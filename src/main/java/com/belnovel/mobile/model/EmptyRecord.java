/*
 * Serializable class with no members; Measurement keeps an array of these.
 */
package com.belnovel.mobile.model;

import java.io.Serializable;

public class EmptyRecord implements Serializable {
}
