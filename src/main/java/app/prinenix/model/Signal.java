/*
 * Groups SignalDetail items under a title, passing both unchanged to the ExpandableGroup
 * constructor.
 */
package app.prinenix.model;

import app.prinenix.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class Signal extends ExpandableGroup<SignalDetail> {
    private int iconResId;
    public Signal(String title, List<SignalDetail> items) {
        super(title, items);
    }
}
