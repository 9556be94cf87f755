// Stand-in for Fast Android Networking's Priority (stored only: requests run at once).
package com.androidnetworking.common;

public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
