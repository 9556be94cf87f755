/*
 * Declares an empty final class with no members or behavior.
 */
package app.prinenix.helper;

public final class SparklineBackports {
}
