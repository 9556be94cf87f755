// Stand-in for MPAndroidChart's Legend: its settings are only stored.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
