// Stand-in for Spotlight's Target: the project only names the type (a list that is never filled).
package com.takusemba.spotlight;

public class Target {
}
