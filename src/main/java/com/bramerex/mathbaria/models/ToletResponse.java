/*
 * Carries a to-let list reply: a success flag and its Tolet entries.
 */
package com.bramerex.mathbaria.models;

import java.util.List;

public class ToletResponse {
    private boolean success;
    private List<Tolet> tolets;

    public boolean isSuccess() { return success; }
    public List<Tolet> getTolets() { return tolets; }
}
