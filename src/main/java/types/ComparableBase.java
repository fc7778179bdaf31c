/*
 * Abstract base that implements raw Comparable and declares nothing else.
 */
package types;

public abstract class ComparableBase
implements Comparable
{
}
